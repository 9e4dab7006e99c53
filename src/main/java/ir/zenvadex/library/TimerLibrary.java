package ir.zenvadex.library;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A stopwatch that tells its listener the elapsed time every interval, on the main thread.
 */
public class TimerLibrary {

    public interface TimerListener {
        void onTimerChange(long timeElapsed);

        void onTimerStart();

        void onTimerStop(long timeElapsed);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long interval;
    private final TimerListener listener;
    private long startTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            listener.onTimerChange(elapsed());
            if (running) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public TimerLibrary(long interval, TimerListener listener) {
        this.interval = interval;
        this.listener = listener;
    }

    private long elapsed() {
        return SystemClock.uptimeMillis() - startTime;
    }

    /** Starts counting from zero, or from where reset left it; a running timer goes on. */
    public synchronized void start() {
        if (running) {
            return;
        }
        startTime = SystemClock.uptimeMillis();
        running = true;
        listener.onTimerStart();
        handler.postDelayed(tick, interval);
    }

    /** Stops a running timer and tells the elapsed time. */
    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        handler.removeCallbacks(tick);
        listener.onTimerStop(elapsed());
    }

    /** Counts again from zero. */
    public synchronized void reset() {
        startTime = SystemClock.uptimeMillis();
    }
}
