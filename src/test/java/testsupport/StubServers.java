package testsupport;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Starts the stub server once per JVM. It is loaded through the system class loader, so every
 * Robolectric sandbox talks to the same server; tests read its state through java.util types.
 */
public final class StubServers {
    private StubServers() {
    }

    public static Object start() {
        try {
            Class<?> type = Class.forName("stubserver.StubServer", true, ClassLoader.getSystemClassLoader());
            return type.getMethod("start").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A public field of the server or of one of its backends, e.g. field(field(start(), "analytics"), "received"). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getField(name);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits up to ten seconds for a condition that a background thread makes true. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
