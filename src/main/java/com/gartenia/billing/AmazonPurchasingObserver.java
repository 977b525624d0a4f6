/*
 * Receives the Amazon SDK's asynchronous callbacks and turns them into BillingListener calls. When
 * the SDK becomes available it requests the user id and keeps the last successful one. A purchase
 * response is reduced to two outcomes: success reports the receipt's SKU and purchase token, and
 * every other status reports an error with an empty bundle id. Item-data and purchase-updates
 * responses are only passed to the base class. Each handler calls the base implementation after
 * its own work.
 */
package com.gartenia.billing;

import android.content.Context;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;

/**
 * Amazon purchasing observer that reports purchase results to a BillingListener.
 */
public class AmazonPurchasingObserver extends BasePurchasingObserver {

    private static final String TAG = "FWA_AmazonPurchasingObserver";

    /**
     * Fixed at construction; a null listener makes onPurchaseResponse throw NullPointerException.
     */
    private BillingListener  listener        = null;
    /**
     * Null until a successful user-id response, and reset to null on a failed one.
     */
    private String           userId          = null;

    /**
     * Constructor for implementing a PurchasingObserver.
     *
     * @param activity
     *            The main activity for the application.
     * @param billingListener
     *            IAP Listener to back callbacks
     */
    public AmazonPurchasingObserver(final Context activity, final BillingListener billingListener) {
        super(activity);
        listener = billingListener;
    }

    @Override
    public void onSdkAvailable(final boolean isSandboxMode) {
        super.onSdkAvailable(isSandboxMode);
        // Lets the first user-id request start as soon as the SDK is ready, without waiting for
        // onResume.
        PurchasingManager.initiateGetUserIdRequest();
    }


    /**
     * Invoked once the call from initiateGetUserIdRequest is completed. Stores
     * the user id on success and clears it on failure.
     *
     * @param getUserIdResponse
     *            the response to a call to initiateGetUserIdRequest()
     */
    @Override
    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
        // Statuses other than FAILED and SUCCESSFUL leave the stored id unchanged.
        switch (getUserIdResponse.getUserIdRequestStatus()) {
            case FAILED:
                userId = null;
                break;
            case SUCCESSFUL:
                userId = getUserIdResponse.getUserId();
                break;
        }

        super.onGetUserIdResponse(getUserIdResponse);
    }

    /**
     * Invoked with the result of an item data request.
     *
     * @param itemDataResponse
     *            the object containing the items returned as well as the request
     *            status.
     */
    @Override
    public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
        super.onItemDataResponse(itemDataResponse);
    }

    /**
     * Invoked with the response for a purchase request. Reports the purchased
     * SKU and purchase token to the listener on success, and an error otherwise.
     *
     * @param purchaseResponse
     *            the response for the purchase request
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        // ALREADY_ENTITLED, INVALID_SKU, FAILED and any other status all produce the same
        // two-argument call with an empty bundle id and BILLING_ERROR, so the listener cannot tell
        // which SKU failed or why.
        switch (purchaseResponse.getPurchaseRequestStatus()) {
            case SUCCESSFUL:
                // Only this branch uses the three-argument overload, passing the SKU and purchase
                // token read from the receipt.
                listener.finishTransaction(purchaseResponse.getReceipt().getSku(), BillingListener.BILLING_PURCHASED, purchaseResponse.getReceipt().getPurchaseToken());
                break;
            case ALREADY_ENTITLED:
                listener.finishTransaction("", BillingListener.BILLING_ERROR);
                break;
            case INVALID_SKU:
                listener.finishTransaction("", BillingListener.BILLING_ERROR);
                break;
            case FAILED:
                listener.finishTransaction("", BillingListener.BILLING_ERROR);
                break;
            default:
                listener.finishTransaction("", BillingListener.BILLING_ERROR);
                break;
        }

        // Runs after the listener has been notified.
        super.onPurchaseResponse(purchaseResponse);
    }

    /**
     * Invoked with the response for a get purchase updates request.
     *
     * @param purchaseUpdatesResponse
     *            the response for the purchase updates request
     */
    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        super.onPurchaseUpdatesResponse(purchaseUpdatesResponse);
    }

}
