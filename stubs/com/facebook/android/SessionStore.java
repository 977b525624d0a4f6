// Stand-in for the Facebook sample's SessionStore: keeps the session in its own preferences.
package com.facebook.android;

import android.content.Context;

/**
 * Only save is here, while the sample's class also restores and clears the session.
 */
public class SessionStore {
    public static boolean save(Facebook session, Context context) {
        return context.getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit()
                .putString("access_token", session.getAccessToken())
                .putLong("expires_in", session.getAccessExpires())
                .commit();
    }
}
