/*
 * Runnable that forwards each run call to e on the t it was constructed with.
 */
package com.flurry.android;

final class ad
    implements Runnable
{
    private t a;

    ad(t owner)
    {
        a = owner;
    }

    @Override
    public final void run()
    {
        a.e();
    }
}
