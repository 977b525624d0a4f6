// Stand-in for Flurry's analytics agent: Flurry's service is not rebuilt. It keeps the session on
// its own handler thread, where the first commit's task a runs, and logs it; it sends nothing.
package com.flurry.android;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";
    // how long after its start a session's report is written
    static long f = 10000;
    // whether the ad logs are persisted with each session start
    static boolean l;

    private static FlurryAgent agent;

    final Handler m;
    final t Z = new t();
    private String apiKey;
    private int activeContexts;
    private int sessions;

    private FlurryAgent() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        m = new Handler(thread.getLooper());
    }

    public static synchronized void onStartSession(Context context, String apiKey) {
        if (agent == null) {
            agent = new FlurryAgent();
        }
        agent.apiKey = apiKey;
        // a context that starts while another holds the session continues it
        agent.m.post(new a(agent, agent.activeContexts++ > 0, context));
    }

    public static synchronized void onEndSession(Context context) {
        // This only lowers the count and nothing here ends the session, while Flurry's
        // onEndSession closes it once the last context has been gone for the continue interval.
        if (agent != null && agent.activeContexts > 0) {
            agent.activeContexts--;
        }
    }

    // starts the session
    void g() {
        bd.a(TAG, "Starting session for " + apiKey);
    }

    // counts it
    void m() {
        sessions++;
    }

    // the report that p writes
    void report() {
        bd.a(TAG, "Session report: " + sessions + " sessions");
    }
}
