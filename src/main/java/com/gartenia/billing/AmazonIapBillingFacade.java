/*
 * Implements BillingFacade on top of the Amazon in-app purchasing SDK's static PurchasingManager.
 * onStart registers an AmazonPurchasingObserver that holds the current listener, and every
 * purchase or user-id request started here is answered asynchronously through that observer. The
 * product list is not fetched from the store: it is built from local string-array resources.
 */
package com.gartenia.billing;

import android.content.Context;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.gartenia.hamobile.google.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Billing facade backed by the Amazon in-app purchasing SDK.
 */
public class AmazonIapBillingFacade implements BillingFacade {

    private static final String TAG = "FWA_AmazonIapBillingFacade";

    private BillingListener  listener;
    private Context          context;

    /**
     * Only stored by setDebugMode; nothing in this class reads it.
     */
    boolean debugMode = false;

    public AmazonIapBillingFacade(final Context context, final BillingListener billingListener) {

        listener = billingListener;
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void setDebugMode(final boolean mode) {
        debugMode = mode;
    }

    @Override
    public void startPurchase(final String bundle) {
        // Returns at once; the outcome reaches the listener later through the observer's
        // onPurchaseResponse, so onStart must have registered an observer first.
        PurchasingManager.initiatePurchaseRequest(bundle);
    }

    @Override
    public void setBillingListener(final BillingListener billingListener) {
        // Only changes the field; an observer already registered in onStart keeps the listener it
        // was built with.
        listener = billingListener;
    }

    @Override
    public Collection<ProductData> getProductsData() {
        Collection<ProductData> products = new ArrayList<ProductData>();

        // The four arrays are read as parallel columns indexed by bundles, so titles, descs and
        // prices need at least as many entries as bundles; a shorter one throws
        // ArrayIndexOutOfBoundsException, and extra entries are ignored.
        String[] bundles = getContext().getResources().getStringArray(R.array.google_play_iap_bundles);
        String[] titles  = getContext().getResources().getStringArray(R.array.google_play_iap_titles);
        String[] descs   = getContext().getResources().getStringArray(R.array.google_play_iap_descriptions);
        String[] prices  = getContext().getResources().getStringArray(R.array.google_play_iap_prices);

        // One shared unit string goes into every ProductData.
        String unit = getContext().getString(R.string.google_play_iap_unit);

        for (int c = 0; c < bundles.length; c++) {
            products.add(new ProductData(bundles[c], titles[c], descs[c], prices[c], unit));
        }

        return products;
    }

    @Override
    public void onStart(final Context mActivityContext) {

        // A new observer is created and registered on every onStart, capturing the listener
        // current at that moment.
        AmazonPurchasingObserver amazonPurchasingObserver = new AmazonPurchasingObserver(mActivityContext,listener);
        PurchasingManager.registerObserver(amazonPurchasingObserver);
    }

    @Override
    public void onStop(final  Context mActivityContext) {

    }

    @Override
    public void onPause(final Context mActivityContext) {

    }

    @Override
    public void onResume(final Context mActivityContext) {
        // Asks for the user id again on each resume; the answer arrives in the observer's
        // onGetUserIdResponse.
        PurchasingManager.initiateGetUserIdRequest();
    }

    @Override
    public void onCreate(final Context mActivityContext) {

    }

    @Override
    public void onDestroy(final Context mActivityContext) {

    }
}
