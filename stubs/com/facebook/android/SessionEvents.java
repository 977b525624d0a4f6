// Stand-in for the Facebook sample's SessionEvents: the listener types of sign-in and logout.
package com.facebook.android;

/**
 * Only the listener types, while the sample's class also keeps listener lists and fires them.
 */
public class SessionEvents {
    public interface AuthListener {
        void onAuthSucceed();
        void onAuthFail(String error);
    }

    public interface LogoutListener {
        void onLogoutBegin();
        void onLogoutFinish();
    }
}
