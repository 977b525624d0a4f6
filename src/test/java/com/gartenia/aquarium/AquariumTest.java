/*
 * Starts the activity and checks that INSTANCE and the facades are set, that this build picks the
 * Google Play facade, that one billing service connection is bound, that a Flurry session is
 * opened, and that pausing alone unbinds the connection.
 */
package com.gartenia.aquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;

import com.gartenia.billing.GooglePlayBillingFacade;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AquariumTest {

    @Test
    public void startMakesTheFacadesBindsBillingAndStartsFlurry() throws Exception {
        // setup runs create, start and resume, so onCreate, onStart and onResume of the billing
        // facade have all run.
        ActivityController<Aquarium> controller = Robolectric.buildActivity(Aquarium.class).setup();
        Aquarium aquarium = controller.get();
        assertSame(aquarium, Aquarium.INSTANCE);
        assertNotNull(aquarium.facebook);
        assertNotNull(aquarium.tapjoy);
        assertEquals(GooglePlayBillingFacade.class, aquarium.billing.getClass());
        ShadowApplication application = shadowOf(aquarium.getApplication());
        // Copied so the comparison after pause uses the connections as they stood before it.
        List<ServiceConnection> bound = new ArrayList<>(application.getBoundServiceConnections());
        assertEquals(1, bound.size());
        // Waits for one log line under the FlurryAgent tag; the key in it is the flurry_api_key
        // string resource that onStart passes.
        assertEquals("Starting session for 00000000000000000000", GameLog.lines("FlurryAgent", 1).get(0));

        controller.pause();
        // Checked right after pause, before stop and destroy, so the unbinding belongs to onPause.
        assertEquals(bound, application.getUnboundServiceConnections());
        assertEquals(0, application.getBoundServiceConnections().size());
        controller.stop().destroy();
    }
}
