/*
 * Store-independent billing contract: setup and product listing, starting a purchase, and activity
 * lifecycle hooks a host activity forwards so an implementation can register callbacks and refresh
 * state.
 */
package com.gartenia.billing;

import android.content.Context;

import java.util.Collection;

public interface BillingFacade {

    public void setDebugMode(boolean value);

    /**
     * Results are reported asynchronously to the BillingListener, not returned.
     */
    public void startPurchase(String bundleID);

    public void setBillingListener(BillingListener listener);

    public Collection<ProductData> getProductsData();

    // activity lifecycle
    public void onCreate(final Context mActivityContext);
    /**
     * In the Amazon implementation this registers the callback observer, so it must come before
     * startPurchase.
     */
    public void onStart(final Context mActivityContext);
    public void onStop(final Context mActivityContext);
    public void onPause(final Context mActivityContext);
    public void onResume(final Context mActivityContext);
    public void onDestroy(final Context mActivityContext);
}
