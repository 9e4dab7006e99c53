package net.melsafen.amaroidsdk.crash;

import android.app.Application;

import net.melsafen.amaroidsdk.Amaroid;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ExceptionHandlerFactory {

    /**
     * The handler reports an uncaught throwable through Amaroid, waits up to five seconds until the
     * report has been sent, then hands it to the default handler that was set before it.
     */
    public static Thread.UncaughtExceptionHandler create(final Application application) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        return new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Future<?> report = Amaroid.getInstance().submitEventException(application, throwable);
                try {
                    if (report != null)
                        report.get(5, TimeUnit.SECONDS);
                } catch (Exception e) {
                    // Sent or not by then, the throwable is handed on.
                }
                if (previous != null)
                    previous.uncaughtException(thread, throwable);
            }
        };
    }
}
