// Stand-in for Tapjoy's SDK: the offer wall service is not rebuilt. It keeps the user's point
// balance, which starts at 0 and which only awardTapPoints (a test's own call) raises, and logs
// where Tapjoy would show its own screens.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {

    private static final String TAG = "TapjoyConnect";
    private static final String CURRENCY = "points";
    private static TapjoyConnect instance;

    private int tapPoints;
    private int earnedPoints;

    public static void requestTapjoyConnect(Context context, String appID, String secretKey) {
        // appID and secretKey are ignored, while Tapjoy's SDK sends them to its server to connect.
        instance = new TapjoyConnect();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void showOffers() {
        Log.i(TAG, "offer wall shown");
    }

    public synchronized void showDefaultEarnedCurrencyAlert() {
        Log.i(TAG, "earned currency alert shown: " + earnedPoints + " " + CURRENCY);
        earnedPoints = 0;
    }

    public synchronized void awardTapPoints(int amount) {
        tapPoints += amount;
        earnedPoints += amount;
    }

    public synchronized void getTapPoints(TapjoyNotifier notifier) {
        // Answers at once on the caller's thread and never calls getUpdatePointsFailed, while
        // Tapjoy's SDK asks its server and answers later.
        notifier.getUpdatePoints(CURRENCY, tapPoints);
    }

    public synchronized void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        if (amount > tapPoints) {
            notifier.getSpendPointsResponseFailed("Balance too low: " + tapPoints + " " + CURRENCY);
        } else {
            tapPoints -= amount;
            notifier.getSpendPointsResponse(CURRENCY, tapPoints);
        }
    }
}
