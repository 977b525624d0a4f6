/*
 * Opens the wallpaper settings activity, checks the three entries of the background list, picks
 * the third through its dialog and checks that its value is stored in the default shared
 * preferences.
 */
package com.gartenia.aquarium.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.gartenia.hamobile.google.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsActivityTest {

    @Test
    public void chosenBackgroundIsSaved() {
        WallpaperSettingsActivity settings = Robolectric.buildActivity(WallpaperSettingsActivity.class).setup().get();
        String key = settings.getString(R.string.wallpaper_settings_background_key);
        ListPreference background = (ListPreference) settings.findPreference(key);
        assertArrayEquals(new CharSequence[] {"Coral reef", "Deep sea", "Lagoon"}, background.getEntries());

        ListView list = settings.getListView();
        // Clicks row 0 of the preference list, which opens this ListPreference's dialog, so the
        // background preference must be the first row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Item 2 is Lagoon, whose stored value must be lagoon.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        // the list dialog stays open under Robolectric after the choice, so it is closed here
        ShadowAlertDialog.getLatestDialog().dismiss();
        // Runs the work the dismissal queued on the main looper before the saved value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("lagoon", PreferenceManager.getDefaultSharedPreferences(settings).getString(key, null));
    }
}
