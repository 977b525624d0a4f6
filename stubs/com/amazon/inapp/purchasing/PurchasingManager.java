// Stand-in for Amazon's in-app purchasing service, which is not rebuilt. It answers the registered
// observer at once: no user is signed in and every purchase fails (unpaid), unless a test's own
// call signs a user in or sets the next purchase's status.
package com.amazon.inapp.purchasing;

import java.util.UUID;

public final class PurchasingManager {

    private static BasePurchasingObserver observer;
    private static String userId;
    private static PurchaseResponse.PurchaseRequestStatus nextPurchaseStatus = PurchaseResponse.PurchaseRequestStatus.FAILED;

    public static void signIn(String user) {
        userId = user;
    }

    public static void setNextPurchaseStatus(PurchaseResponse.PurchaseRequestStatus status) {
        nextPurchaseStatus = status;
    }

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
        // Calls onSdkAvailable at once and always with sandbox mode set; the Amazon SDK reports
        // availability after registration.
        observer.onSdkAvailable(true);
    }

    public static void initiateGetUserIdRequest() {
        observer.onGetUserIdResponse(new GetUserIdResponse(userId == null
                ? GetUserIdResponse.GetUserIdRequestStatus.FAILED
                : GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId));
    }

    /**
     * Answers synchronously and returns nothing, whereas the Amazon SDK returns a request id and
     * answers later.
     */
    public static void initiatePurchaseRequest(String sku) {
        PurchaseResponse.PurchaseRequestStatus status = nextPurchaseStatus;
        nextPurchaseStatus = PurchaseResponse.PurchaseRequestStatus.FAILED;
        observer.onPurchaseResponse(new PurchaseResponse(status,
                status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL ? new Receipt(sku, UUID.randomUUID().toString()) : null));
    }
}
