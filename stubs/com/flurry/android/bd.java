// Stand-in for Flurry's analytics agent: its log.
package com.flurry.android;

import android.util.Log;

final class bd {
    static void a(String tag, String message) {
        Log.d(tag, message);
    }
}
