/*
 * Seeds the stub backend with one user and token, then binds LoginService2 through Robolectric's
 * shadow application so that a ServiceConnection receives its binder as an ILoginService proxy. It
 * then drives that interface: support codes for the first argument and the calling package, token
 * logins that fail and succeed, a login that holds only for the host package, the end of the
 * lookup's pool thread, and logout.
 */
package ir.zenvadex.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StubServers.field;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

import ir.zenvadex.ILoginService;
import ir.zenvadex.SdkReset;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginServiceTest {

    /**
     * Counts live threads named like Executors' default factory threads ("pool-N-thread-M"). The
     * test compares the count before and after a token login to see the lookup's worker thread
     * finish.
     */
    private static long poolThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("pool-")).count();
    }

    @Test
    public void boundLoginServiceAnswersTheHostPackageOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The returned object is the stub backend; field reads its private maps by reflection, so
        // writing into them changes what the backend answers.
        Object backend = SdkReset.initialize(app);
        // users maps a user id to its profile map, and userTokens maps a token to a user id, so
        // "service-token" resolves to the profile seeded below.
        Map<String, Map<String, Object>> users = field(backend, "users");
        Map<String, String> userTokens = field(backend, "userTokens");
        Map<String, Object> user = new HashMap<>();
        user.put("id", "service-user");
        user.put("phone_number", "09350000000");
        users.put("service-user", user);
        userTokens.put("service-token", "service-user");

        // the host's part of binding: the service answers the bind intent with its binder
        Intent bind = new Intent("ir.zenvadex.user.LoginService.BIND").setPackage(app.getPackageName());
        // Creates the service and takes the binder it returns for this intent. Registering that
        // binder on the next line makes bindService on the shadow application hand it over without
        // resolving a real component.
        IBinder binder = Robolectric.buildService(LoginService2.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, LoginService2.class), binder);

        // a client app binds it
        ILoginService[] bound = new ILoginService[1];
        // The one-element array lets the anonymous connection store the proxy where the test reads
        // it afterwards.
        app.bindService(bind, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                bound[0] = ILoginService.Stub.asInterface(service);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Connection callbacks are posted to the main looper, so idling it is what fills bound[0];
        // without this, login would be null.
        shadowOf(Looper.getMainLooper()).idle();
        ILoginService login = bound[0];
        String pkg = app.getPackageName();

        // Code 0 is returned only for first argument 1 with the host package; first argument 0, or
        // another app's package, gives 3.
        assertEquals(0, login.isLoginSupported(1, pkg));
        assertEquals(3, login.isLoginSupported(0, pkg));
        assertEquals(3, login.isLoginSupported(1, "com.other.app"));
        assertFalse(login.isLogin(1, pkg));

        // A null token gives 5 and an unknown bearer token gives 1010, and neither leaves the host
        // logged in.
        assertEquals(5, login.loginWithToken(1, pkg, null).getInt("RESPONSE_CODE"));
        assertEquals(1010, login.loginWithToken(1, pkg, "Bearer unknown").getInt("RESPONSE_CODE"));
        assertFalse(login.isLogin(1, pkg));

        // Taken before the successful login so the later wait can tell when the lookup's thread
        // has ended.
        long threads = poolThreads();
        Bundle result = login.loginWithToken(1, pkg, "Bearer service-token");
        assertEquals(0, result.getInt("RESPONSE_CODE"));
        assertTrue(result.getString("INTENT_USER_INFO"), result.getString("INTENT_USER_INFO").contains("\"phone_number\":\"09350000000\""));
        assertTrue(login.isLogin(1, pkg));
        assertFalse(login.isLogin(1, "com.other.app"));
        // the lookup's thread ends with it
        SdkReset.await("lookup thread ended", () -> poolThreads() <= threads);

        // Logging out another package returns false and keeps the host's login; only the host's
        // own logout returns true and clears it.
        assertFalse(login.logout(1, "com.other.app"));
        assertTrue(login.logout(1, pkg));
        assertFalse(login.isLogin(1, pkg));
    }
}
