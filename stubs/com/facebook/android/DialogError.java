// Stand-in for the Facebook SDK's DialogError: a dialog that could not reach Facebook.
package com.facebook.android;

public class DialogError extends Throwable {
    /**
     * Only a message here, while the SDK's DialogError also carries an error code and the failing
     * URL.
     */
    public DialogError(String message) {
        super(message);
    }
}
