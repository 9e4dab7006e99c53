package ir.zenvadex.user;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Bound service that exposes the login binder.
 */
public class LoginService2 extends Service {

    /**
     * Each bind returns a new binder instance that holds this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Return the interface
        return new LoginServiceImpl(this);
    }
}
