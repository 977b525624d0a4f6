// Stand-in for the Facebook SDK's FacebookError: an error answer from Facebook.
package com.facebook.android;

public class FacebookError extends RuntimeException {
    /**
     * Only a message here, while the SDK's FacebookError also keeps an error type and code.
     */
    public FacebookError(String message) {
        super(message);
    }
}
