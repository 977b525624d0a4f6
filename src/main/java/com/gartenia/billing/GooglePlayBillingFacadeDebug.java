/*
 * Debug variant that redirects every purchase to test store IDs and turns on debug mode, so the
 * base class's android.test.purchased shortcuts apply. It replaces the base listener wrapper with
 * one around its own listener, and reads from a boolean resource whether to request
 * android.test.purchased or a debug_ prefixed ID.
 */
package com.gartenia.billing;

import android.content.Context;

import com.gartenia.hamobile.google.R;

public class GooglePlayBillingFacadeDebug extends GooglePlayBillingFacade {

    private static final String TAG = "FWA_GooglePlayBillingFacadeDebug";

    private boolean useAndroidTestPurchased = true;

    public GooglePlayBillingFacadeDebug(Context context, final BillingListener listener) {
        // NB: passing null as the listener to the base class
        super(context, null);
        // The base constructor has already run with a null listener, so the wrapper installed here
        // is the one every status goes through.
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
        useAndroidTestPurchased = context.getResources().getBoolean(R.bool.debugUseAndroidTestPurchased);
        super.setDebugMode(true);
    }

    @Override
    protected String getRealId(String productIdentifier) {
        return realId;
    }

    @Override
    protected String getTranslatedItemId(String productIdentifier) {
        realId = productIdentifier;

        // For example, coin_bundle3 becomes android.test.purchased, or debug_coin_bundle3 when the
        // resource is false; realId keeps coin_bundle3 either way.
        if (useAndroidTestPurchased) {
            translatedItemId = "android.test.purchased";
        } else {
            translatedItemId = "debug_" + productIdentifier;
        }

        return translatedItemId;
    }
}
