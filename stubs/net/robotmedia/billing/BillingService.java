// Stand-in for the Android Billing Library's BillingService: a bound service with nothing behind it.
package net.robotmedia.billing;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BillingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }
}
