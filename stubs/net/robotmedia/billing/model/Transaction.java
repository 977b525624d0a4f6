// Stand-in for the Android Billing Library's Transaction: one order of the store.
package net.robotmedia.billing.model;

/**
 * Lacks the library's purchaseTime, packageName and notificationId fields.
 */
public class Transaction {

    public enum PurchaseState { PURCHASED, CANCELLED, REFUNDED, EXPIRED }

    public final String orderId;
    public final String productId;
    public final String developerPayload;
    public final PurchaseState purchaseState;

    public Transaction(String orderId, String productId, String developerPayload, PurchaseState purchaseState) {
        this.orderId = orderId;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.purchaseState = purchaseState;
    }
}
