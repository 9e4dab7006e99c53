/*
 * Thin wrappers over android.util.Log at the debug, info and error levels.
 */
package ir.zenvadex.helper;

import android.util.Log;

/**
 * The SDK's logging: a tag and a message or a throwable.
 */
public final class DebugHelper {

    private DebugHelper() {
    }

    public static void d(String tag, Object message) {
        // A Throwable is logged with its stack trace; any other value, null included, becomes text
        // through String.valueOf.
        Log.d(tag, String.valueOf(message), message instanceof Throwable ? (Throwable) message : null);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, Object message) {
        Log.e(tag, String.valueOf(message), message instanceof Throwable ? (Throwable) message : null);
    }
}
