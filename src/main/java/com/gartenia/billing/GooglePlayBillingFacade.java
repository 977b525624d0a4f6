/*
 * Bridges the app's BillingFacade interface to the robotmedia BillingController. The constructor
 * registers this object as configuration and observer, installs the signature validator and asks
 * whether billing is supported. startPurchase translates the app's product ID to a store ID and
 * tags the request with a random nonce kept in a static set. The store's later callbacks are
 * filtered by that nonce and turned into BillingListener statuses, each reported through a
 * wrapping listener that maps the store ID back with getRealId. onResume and onPause bind and
 * unbind the BillingService and must be called in pairs.
 */
package com.gartenia.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.gartenia.aquarium.Aquarium;
import com.gartenia.hamobile.google.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.BillingService;
import net.robotmedia.billing.IBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class GooglePlayBillingFacade implements BillingFacade,
        BillingController.IConfiguration, IBillingObserver {

    private static final String TAG = "FWA_GooglePlayBillingFacade";
    /**
     * Shared by all instances: a nonce enters when a purchase starts and leaves when the first
     * transaction carrying it is reported, so each purchase reaches the listener at most once.
     */
    private static Collection<String> sKnownNonces = new HashSet<String>();

    private String debugCurrentItemId = "";

    /**
     * Generate a new developer payload string and keep track of it.
     *
     * @return generated payload
     */
    public static String generateNonce() {
        String nonce = UUID.randomUUID().toString();
        sKnownNonces.add(nonce);
        return nonce;
    }

    /**
     * Remove the developer payload from the tracking set.
     *
     * @param nonce the developer payload token
     */
    public static void removeNonce(String nonce) {
        sKnownNonces.remove(nonce);
    }

    /**
     * Check if this is a known nonce.
     *
     * @param nonce the developer payload token
     *
     * @return true when a nonce is known, otherwise false
     */
    public static boolean isNonceKnown(String nonce) {
        return sKnownNonces.contains(nonce);
    }

    /**
     * When true, the product ID android.test.purchased is reported as purchased even without a
     * known nonce; set by setDebugMode and forced on by the debug subclass.
     */
    boolean debugMode = false;
    private boolean billingSupported = false;
    private BillingListener listener = null;
    private IBillingObserver billingObserver;

    public GooglePlayBillingFacade(Context context, final BillingListener listener) {

        // Wraps the caller's listener so every status is reported under the untranslated app ID
        // from getRealId rather than the store ID the billing library uses; the wrapper captures
        // the constructor argument, not the field.
        setBillingListener(new BillingListener() {
            @Override
            public void finishTransaction(String productIdentifier, int status) {
                listener.finishTransaction(getRealId(productIdentifier), status);
            }

            @Override
            public void finishTransaction(String productIdentifier, int status, String transactionIdentifier) {
                listener.finishTransaction(getRealId(productIdentifier), status, transactionIdentifier);
            }
        });

        BillingController.setConfiguration(this);

        billingObserver = this;
        BillingController.registerObserver(billingObserver);
        BillingController.setSignatureValidator(new GooglePlayBillingValidator());

        // the result is delivered to onBillingChecked() and saved in
        // billingSupported
        BillingController.checkBillingSupported(getContext());
    }

    /**
     * The constructor's context argument is never used; every controller call and resource lookup
     * goes through this shared instance.
     */
    public Context getContext() {
        return Aquarium.INSTANCE;
    }

    @Override
    public void setDebugMode(boolean mode) {
        debugMode = mode;
    }

    @Override
    public void startPurchase(String productIdentifier) {
        // billingSupported stays false until onBillingChecked arrives, so a purchase started
        // before then is rejected at once with BILLING_NOT_SUPPORTED.
        if (billingSupported) {

            // generate developer payload nonce
            String nonce = generateNonce();

            // The store ID from getTranslatedItemId is requested, a call that also records the app
            // ID for getRealId; the nonce travels as developer payload and comes back on the
            // transaction.
            BillingController.requestPurchase(getContext(), getTranslatedItemId(productIdentifier), true, nonce);
        } else {
            listener.finishTransaction(productIdentifier, BillingListener.BILLING_NOT_SUPPORTED);
        }
    }

    @Override
    public void setBillingListener(BillingListener billingListener) {
        listener = billingListener;
    }

    @Override
    public Collection<ProductData> getProductsData() {
        Collection<ProductData> resultCollection = new ArrayList<ProductData>();

        if (debugMode) {
        }

        // The four arrays are parallel and indexed by products, so each of the others needs at
        // least as many entries or the loop throws ArrayIndexOutOfBoundsException; a third
        // product, for example, needs a third title, description and price. The same unit string
        // is used for every product.
        String[] products = getContext().getResources().getStringArray(R.array.google_play_iap_bundles);
        String[] titles = getContext().getResources().getStringArray(R.array.google_play_iap_titles);
        String[] descriptions = getContext().getResources().getStringArray(R.array.google_play_iap_descriptions);
        String[] prices = getContext().getResources().getStringArray(R.array.google_play_iap_prices);
        String localeIdentifier = getContext().getString(R.string.google_play_iap_unit);

        for (int index = 0; index < products.length; index++) {
            resultCollection.add(new ProductData(products[index],
                        titles[index], descriptions[index], prices[index], localeIdentifier));
        }

        return resultCollection;
    }

    @Override
    public void onStart(Context context) {
        // do nothing
    }

    @Override
    public void onStop(Context context) {
        // do nothing
    }

    @Override
    public void onPause(Context context) {
        // Unbinding a connection that is not bound throws IllegalArgumentException, so this call
        // relies on a matching earlier onResume.
        context.unbindService(billingServiceConnection);
        logd("unbound from billingService");
    }
    @Override
    public void onResume(Context context) {
        logd("binding to billingService");
        // BIND_AUTO_CREATE starts BillingService if needed; the binding only keeps it alive, since
        // billingServiceConnection just logs.
        context.bindService(new Intent(context, BillingService.class),
                           billingServiceConnection, Context.BIND_ADJUST_WITH_ACTIVITY |
                           Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
    }

    @Override
    public void onCreate(Context context) {
        // do nothing
    }

    @Override
    public void onDestroy(Context context) {
        // do nothing
    }

    @Override
    public void onBillingChecked(boolean supported) {
        billingSupported = supported;
    }

    @Override
    public void onSubscriptionChecked(boolean supported) {
        // subscriptions are not used
    }

    @Override
    public void onPurchaseIntent(String productIdentifier, PendingIntent purchaseIntent) {
        // called in response to BillingController.requestPurchase(...)
        try {
            // Launches the store's purchase screen; if the intent was cancelled the error is only
            // logged and the listener hears nothing for this attempt.
            purchaseIntent.send();
        } catch (PendingIntent.CanceledException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onPurchaseStateChanged(String productIdentifier, Transaction.PurchaseState state) {
        // only transactions carrying one of our nonces are reported
        List<Transaction> transactions = BillingController.getTransactions(getContext(), productIdentifier);
        // Every stored transaction for the product is scanned, not only the newest, so older ones
        // whose nonce has left the set are skipped.
        for (Transaction t : transactions) {
            String dp = t.developerPayload;
            if (isNonceKnown(dp)) {
                // Removing the nonce before reporting means a repeat callback for the same
                // transaction is ignored.
                removeNonce(dp);

                switch(state) {
                case PURCHASED:
                    // pass the order ID on as the transaction identifier
                    String transactionIdentifier = t.orderId;
                    listener.finishTransaction(productIdentifier, BillingListener.BILLING_PURCHASED, transactionIdentifier);
                    break;

                case REFUNDED:
                    listener.finishTransaction(productIdentifier, BillingListener.BILLING_REFUNDED);
                    break;

                case CANCELLED:
                    listener.finishTransaction(productIdentifier, BillingListener.BILLING_CANCELLED);
                    break;

                case EXPIRED:
                    listener.finishTransaction(productIdentifier, BillingListener.BILLING_EXPIRED);
                    break;

                default:
                    // do nothing
                }
            }
            else if (debugMode && "android.test.purchased".equals(productIdentifier)) {
                // In debug mode the test product is reported as purchased for every stored
                // transaction, whether or not its nonce is known.
                listener.finishTransaction(productIdentifier, BillingListener.BILLING_PURCHASED, t.orderId);
            }
        }
    }

    @Override
    public void onRequestPurchaseResponse(String productIdentifier, BillingRequest.ResponseCode response) {
        // Only failures and cancellation are reported here; a successful request is answered later
        // through onPurchaseStateChanged.
        switch(response) {
        case RESULT_BILLING_UNAVAILABLE:
        case RESULT_DEVELOPER_ERROR:
        case RESULT_ERROR:
        case RESULT_SERVICE_UNAVAILABLE:
            listener.finishTransaction(productIdentifier, BillingListener.BILLING_ERROR);
            break;

        case RESULT_ITEM_UNAVAILABLE:
            listener.finishTransaction(productIdentifier, BillingListener.BILLING_ERROR);
            break;

        case RESULT_OK:
            if (debugMode && "android.test.purchased".equals(productIdentifier)) {
                // Debug shortcut: the test product is reported as purchased right away with an
                // empty transaction identifier.
                listener.finishTransaction(productIdentifier, BillingListener.BILLING_PURCHASED, "");
            }
            break;

        case RESULT_USER_CANCELED:
            listener.finishTransaction(productIdentifier, BillingListener.BILLING_CANCELLED);
            break;

        default:
            break;
        }
    }

    @Override
    public void onTransactionsRestored() {
        // do nothing
    }

    @Override
    public byte[] getObfuscationSalt() {
        byte[] SALT1 = new byte[] {
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0,
            0, 0 };
        return SALT1;
    }

    @Override
    public String getPublicKey() {
        String BASE64_PUBLIC_KEY1 =
            "YOUR_BASE64_PUBLIC_KEY";
        return BASE64_PUBLIC_KEY1;
    }

    /**
     * Written by getTranslatedItemId and read by getRealId; it holds a single ID, so every
     * callback is reported under the app ID of the most recent translation.
     */
    protected String realId = "";

    /**
     * Get the item ID that was last passed to getTranslatedItemId().
     *
     * @param productIdentifier the product identifier as returned by google play
     *
     * @return the untranslated product identifier
     */
    protected String getRealId(String productIdentifier) {
        // The argument is ignored; the result depends only on the last getTranslatedItemId call
        // and is the empty initial value before any purchase.
        return realId;
    }

    // maps an item ID to the product ID used for the google play store
    protected String translatedItemId = "";
    protected String getTranslatedItemId(String productIdentifier) {

        // used in getRealId
        realId = productIdentifier;

        // Two products get the c2_ prefix: coin_bundle3 becomes c2_coin_bundle3, while any other
        // ID, such as pearl_bundle1, becomes c_pearl_bundle1.
        if ( "coin_bundle3".equals(productIdentifier) ||
             "pearl_bundle6".equals(productIdentifier)) {
            translatedItemId = "c2_" + productIdentifier;
        } else {
            translatedItemId = "c_" + productIdentifier;
        }

        return translatedItemId;
    }

    /**
     * Receives notifications when the billingService is connected or
     * disconnected.
     */
    private ServiceConnection billingServiceConnection = new ServiceConnection() {
        // Neither callback changes state, so purchases do not wait for the service to connect.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logd("billingService connected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logd("billingService disconnected");
        }
    };

    // debug logging is disabled
    private static void logd(String message) {
    }
}
