/*
 * Checks the Tapjoy facade against the TapjoyConnect library in the test build. The offer wall and
 * the earned-currency alert log under the TapjoyConnect tag, and point balances reach the game
 * through Aquarium.setTapPoints.
 */
package com.gartenia.aquarium;

import static org.junit.Assert.assertEquals;

import com.tapjoy.TapjoyConnect;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapjoyTest {

    @Test
    public void offersAndEarnedCurrencyAlertReachTapjoy() throws Exception {
        Aquarium aquarium = Robolectric.buildActivity(Aquarium.class).setup().get();
        aquarium.tapjoy.showOffers();
        // Points are awarded on the library instance directly, so the alert can report an earned
        // amount of 30.
        TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(30);
        aquarium.tapjoy.showDefaultEarnedCurrencyAlert();
        assertEquals(List.of("offer wall shown", "earned currency alert shown: 30 points"), GameLog.lines("TapjoyConnect", 2));
    }

    @Test
    public void pointsAreReportedAndSpentWhenTheBalanceCoversThem() throws Exception {
        Aquarium aquarium = Robolectric.buildActivity(Aquarium.class).setup().get();
        aquarium.tapjoy.getTapPoints();
        // Before any award, the balance reported to the game is 0.
        assertEquals(List.of("setTapPoints(0)"), GameLog.game(1));
        TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(30);
        aquarium.tapjoy.spendTapPoints(10);
        aquarium.tapjoy.getTapPoints();
        // After 30 awarded and 10 spent, the balance is 20. Spending 50 is more than 20, so the
        // balance stays 20 and is reported again.
        aquarium.tapjoy.spendTapPoints(50);
        aquarium.tapjoy.getTapPoints();
        assertEquals(List.of("setTapPoints(0)", "setTapPoints(20)", "setTapPoints(20)"), GameLog.game(3));
    }
}
