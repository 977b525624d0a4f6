// Stand-in for the Android Billing Library's IBillingObserver: the store's answers.
package net.robotmedia.billing;

import android.app.PendingIntent;

import net.robotmedia.billing.model.Transaction;

public interface IBillingObserver {
    void onBillingChecked(boolean supported);
    void onSubscriptionChecked(boolean supported);
    void onPurchaseIntent(String itemId, PendingIntent purchaseIntent);
    void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);
    void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response);
    void onTransactionsRestored();
}
