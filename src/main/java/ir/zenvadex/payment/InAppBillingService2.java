package ir.zenvadex.payment;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service that exposes the in-app billing binder.
 */
public class InAppBillingService2 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new InAppBillingServiceStub(this);
    }
}
