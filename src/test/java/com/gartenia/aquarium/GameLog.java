/*
 * Test helper that returns every message logged so far under one tag, polling until at least the
 * wanted number are there.
 */
package com.gartenia.aquarium;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

// What reached the log under a tag, waiting for answers that come on other threads or the main looper.
final class GameLog {

    static List<String> lines(String tag, int count) throws InterruptedException {
        List<String> lines = new ArrayList<>();
        // At most 250 tries with 20 ms sleeps, about five seconds. Each try rebuilds the list from
        // every log item under the tag, so callers index from the first line, as in
        // game(3).get(2). When the count is never reached, the shorter list is returned and the
        // caller's assertion fails on its content.
        for (int tries = 0; tries < 250; tries++) {
            // Running the main looper on each try lets callbacks posted there log before the lines
            // are read.
            shadowOf(Looper.getMainLooper()).idle();
            lines.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
                lines.add(item.msg);
            }
            if (lines.size() >= count) {
                break;
            }
            Thread.sleep(20);
        }
        return lines;
    }

    static List<String> game(int count) throws InterruptedException {
        return lines("game", count);
    }
}
