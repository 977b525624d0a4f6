/*
 * Runnable that calls g and m on its FlurryAgent, may post a delayed p task, then persists AdLogs
 * when FlurryAgent.l is set.
 */
package com.flurry.android;

import android.content.Context;

final class a implements Runnable
{
    final FlurryAgent b;
    final Context a;
    private boolean c;
    
    a(FlurryAgent flurryagent, boolean flag, Context context1)
    {
        b = flurryagent;
        c = flag;
        a = context1;
    }

    @Override
    public final void run()
    {
        b.g();
        b.m();
        // A false flag from the constructor schedules a p on handler m, delayed by FlurryAgent.f.
        if(!c)
            b.m.postDelayed(new p(this), FlurryAgent.f);
        if(FlurryAgent.l)
        {
            bd.a("FlurryAgent", "Attempting to persist AdLogs");
            b.Z.k();
        }
    }
}
