// Stand-in for the Android Billing Library's BillingController: Google Play's billing service is
// not rebuilt. It answers on the main looper: billing is supported, and a purchase shows the
// store's screen and then comes back unpaid (the user cancelled), unless a test's own call sets
// the next purchase's response and purchase state.
package net.robotmedia.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.robotmedia.billing.model.Transaction;
import net.robotmedia.billing.security.ISignatureValidator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingController {

    public interface IConfiguration {
        byte[] getObfuscationSalt();
        String getPublicKey();
    }

    private static IBillingObserver observer;
    private static ISignatureValidator validator;
    private static final List<Transaction> transactions = new ArrayList<Transaction>();
    private static BillingRequest.ResponseCode nextResponse = BillingRequest.ResponseCode.RESULT_USER_CANCELED;
    private static Transaction.PurchaseState nextState;

    // This stand-in signs nothing, so it needs neither the key nor the salt.
    public static void setConfiguration(IConfiguration config) {
    }

    // The observer registered last receives the answers.
    public static void registerObserver(IBillingObserver billingObserver) {
        // The library keeps a set and tells every registered observer, while this keeps only one.
        observer = billingObserver;
    }

    public static void setSignatureValidator(ISignatureValidator signatureValidator) {
        validator = signatureValidator;
    }

    // A test's own call: how the store answers the next purchase; a null state stores no order.
    public static void setNextPurchase(BillingRequest.ResponseCode response, Transaction.PurchaseState state) {
        nextResponse = response;
        nextState = state;
    }

    public static void checkBillingSupported(Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always true without asking the store, while the library sends a check request
                // through BillingService and passes on its answer.
                observer.onBillingChecked(true);
            }
        });
    }

    public static void requestPurchase(final Context context, final String itemId, boolean confirm, final String developerPayload) {
        // confirm is ignored, while in the library it decides whether the purchase notification is
        // confirmed automatically.
        final BillingRequest.ResponseCode response = nextResponse;
        final Transaction.PurchaseState state = nextState;
        setNextPurchase(BillingRequest.ResponseCode.RESULT_USER_CANCELED, null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent store = new Intent("com.android.vending.billing.PURCHASE").putExtra("ITEM_ID", itemId);
                observer.onPurchaseIntent(itemId, PendingIntent.getActivity(context, 0, store,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                observer.onRequestPurchaseResponse(itemId, response);
                if (state != null) {
                    purchaseStateChanged(itemId, new Transaction(UUID.randomUUID().toString(), itemId, developerPayload, state));
                }
            }
        });
    }

    // Writes the order as the store would, has it validated and, when accepted, keeps it.
    private static void purchaseStateChanged(String itemId, Transaction transaction) {
        try {
            JSONObject order = new JSONObject().put("productId", itemId).put("orderId", transaction.orderId)
                    .put("developerPayload", transaction.developerPayload).put("purchaseState", transaction.purchaseState.ordinal());
            String signedData = new JSONObject().put("orders", new JSONArray().put(order)).toString();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(signedData.getBytes(StandardCharsets.UTF_8));
            // The signature is just the Base64 SHA-256 digest of signedData, where Google Play
            // sends an RSA signature, and a null validator throws NullPointerException, where the
            // library uses its default one.
            if (!validator.validate(signedData, Base64.encodeToString(digest, Base64.NO_WRAP))) {
                return;
            }
        } catch (JSONException | NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        synchronized (transactions) {
            transactions.add(transaction);
        }
        observer.onPurchaseStateChanged(itemId, transaction.purchaseState);
    }

    public static List<Transaction> getTransactions(Context context, String itemId) {
        // Orders live only in this process's memory, while the library reads them from its own
        // database, so they outlast a restart.
        List<Transaction> result = new ArrayList<Transaction>();
        synchronized (transactions) {
            for (Transaction transaction : transactions) {
                if (transaction.productId.equals(itemId)) {
                    result.add(transaction);
                }
            }
        }
        return result;
    }
}
