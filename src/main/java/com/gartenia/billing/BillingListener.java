/*
 * Callback through which a billing implementation reports a purchase outcome for a bundle id, as
 * one of the integer result codes below.
 */
package com.gartenia.billing;

public interface BillingListener {

    /**
     * Distinct status codes passed as the code argument.
     */
    public static final int BILLING_NOT_SUPPORTED   = 1;
    public static final int BILLING_PURCHASED       = 2;
    public static final int BILLING_CANCELLED       = 3;
    public static final int BILLING_EXPIRED         = 4;
    public static final int BILLING_REFUNDED        = 5;
    public static final int BILLING_ERROR           = 6;


    abstract void finishTransaction(final String bundleID, int code) ;

    /**
     * Variant that also carries the purchase token; the Amazon observer uses it only for
     * successful purchases.
     */
    abstract void finishTransaction(final String bundleID, int code, final String purchaseToken) ;

}
