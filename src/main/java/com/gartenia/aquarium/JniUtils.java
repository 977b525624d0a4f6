/*
 * Gives native code the application context through the activity that Aquarium.onCreate stored,
 * which must have run first.
 */
package com.gartenia.aquarium;

import android.content.Context;

public class JniUtils {
    public static Context getApplicationContext() {
        return Aquarium.INSTANCE.getApplicationContext();
    }
}
