/*
 * Android settings screen that loads and shows the wallpaper preferences defined in the
 * R.xml.wallpaper_preferences resource.
 */
package com.gartenia.aquarium.wallpaper;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.gartenia.hamobile.google.R;

public class WallpaperSettingsActivity extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.wallpaper_preferences);
    }
}
