/*
 * Wraps the Tapjoy SDK for the game. The constructor connects only when both credentials are
 * non-empty. The show methods call the shared connect instance directly, while balance queries and
 * spends are queued on one background thread. Balance results from getTapPoints are pushed into
 * Aquarium.INSTANCE, and spend responses and failures are ignored.
 */
package com.gartenia.aquarium;

import android.content.Context;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TapjoyFacade
{
    private static final String TAG = "FWA_" + TapjoyFacade.class.getSimpleName();

    private TapjoyNotifier notifier = null;
    /**
     * Single-thread executor, so spend and balance requests run one at a time in the order they
     * were submitted.
     */
    private final ExecutorService pool;

    public TapjoyFacade(Context context, String appID, String secretKey)
    {
        // An empty appID or secretKey skips the connect request, and a null one throws here.
        if (appID.length() > 0 && secretKey.length() > 0)
        {
            TapjoyConnect.requestTapjoyConnect(context, appID, secretKey);
        }
        // The pool is created even when the connect request is skipped.
        pool = Executors.newSingleThreadExecutor();
    }

    public void showOffers()
    {
        TapjoyConnect.getTapjoyConnectInstance().showOffers();
    }

    public void showDefaultEarnedCurrencyAlert()
    {
        TapjoyConnect.getTapjoyConnectInstance().showDefaultEarnedCurrencyAlert();
    }

    public void spendTapPoints(final int amountToSpend)
    {
        pool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Both callbacks leave the returned total unused, so the game's stored balance
                // changes only through getTapPoints.
                TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(amountToSpend, new TapjoySpendPointsNotifier()
                    {
                        // Warning: we are on a special thread

                        @Override
                        public void getSpendPointsResponse(String currencyName, int pointTotal)
                        {
                        }

                        @Override
                        public void getSpendPointsResponseFailed(String error)
                        {
                        }
                    });
            }
        });
    }

    public void getTapPoints()
    {
        pool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier()
                    {
                        // Warning: we are on a special thread
                        @Override
                        public void getUpdatePoints(String currencyName, final int pointTotal)
                        {
                            // Overwrites the stored balance with the server's total. A failed
                            // query leaves the previous value in place.
                            Aquarium.INSTANCE.setTapPoints(pointTotal);
                        }

                        @Override
                        public void getUpdatePointsFailed(String error)
                        {
                        }
                    });
            }
        });
    }

}
