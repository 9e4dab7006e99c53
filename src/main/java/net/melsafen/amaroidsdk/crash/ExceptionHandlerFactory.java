package net.melsafen.amaroidsdk.crash;

import android.app.Application;

import net.melsafen.amaroidsdk.Amaroid;

public class ExceptionHandlerFactory {

    /**
     * The handler reports an uncaught throwable through Amaroid, then hands it to the default
     * handler that was set before it.
     */
    public static Thread.UncaughtExceptionHandler create(final Application application) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Amaroid.getInstance().submitEventException(application, throwable);
                if (previous != null)
                    previous.uncaughtException(thread, throwable);
            }
        };
    }
}
