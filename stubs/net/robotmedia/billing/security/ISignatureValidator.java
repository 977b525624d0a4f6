// Stand-in for the Android Billing Library's ISignatureValidator: checks the store's signed order.
package net.robotmedia.billing.security;

public interface ISignatureValidator {
    boolean validate(String signedData, String signature);
}
