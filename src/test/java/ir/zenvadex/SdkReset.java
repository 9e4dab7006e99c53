package ir.zenvadex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import testsupport.StubServers;

/**
 * Robolectric keeps static fields from test to test but gives each test a new application: this
 * forgets the SDK's singletons and initializes it again, as a new process would.
 */
public final class SdkReset {
    private static final String[][] SINGLETONS = {
            {"ir.zenvadex.Config", "instance"},
            {"ir.zenvadex.data.source.ClientRepository", "instance"},
            {"ir.zenvadex.data.source.local.LocalClientDataSource", "instance", "preferences"},
            {"ir.zenvadex.data.source.remote.ClientRemoteDataSource", "instance"},
            {"ir.zenvadex.user.UserManager", "instance"},
            {"ir.zenvadex.user.data.source.UserRepository", "instance"},
            {"ir.zenvadex.user.data.source.local.LocalUserDataSource", "instance", "preferences"},
            {"ir.zenvadex.user.data.source.remote.UserRemoteDataSource", "instance"},
    };

    private SdkReset() {
    }

    /** Returns the stub's zenvadex backend. */
    public static Object initialize(Application app) throws ReflectiveOperationException {
        for (String[] singleton : SINGLETONS) {
            for (int i = 1; i < singleton.length; i++) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[i]);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        Zenvadex.initialize(app);
        return StubServers.field(StubServers.start(), "zenvadex");
    }

    /** Waits for background work, running what it posts to the main thread meanwhile. */
    public static void await(String what, BooleanSupplier condition) {
        StubServers.await(what, () -> {
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        });
    }
}
