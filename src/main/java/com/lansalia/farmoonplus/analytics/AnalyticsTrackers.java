/*
 * Keeps one process-wide instance, created by initialize and returned by getInstance, which throws
 * until initialize has run. get creates a Google Analytics tracker for a target on its first
 * request, using the tracking id from resources. It caches the tracker in an EnumMap, so later
 * calls for that target return the same object.
 */
package com.lansalia.farmoonplus.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lansalia.farmoonplus.R;

import java.util.EnumMap;
import java.util.Map;

/** The Google Analytics trackers of the app, one per target, made on first use. */
public final class AnalyticsTrackers {
    public enum Target {
        App
    }

    private static AnalyticsTrackers instance;
    private final Map<Target, Tracker> trackers = new EnumMap<>(Target.class);
    private final Context context;

    private AnalyticsTrackers(Context context) {
        // Only the application context is kept, so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        // Later calls do nothing, so the context from the first call is the one used.
        if (instance == null)
            instance = new AnalyticsTrackers(context);
    }

    /** initialize must have run first. */
    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null)
            throw new IllegalStateException("AnalyticsTrackers.initialize was not called");
        return instance;
    }

    /**
     * Synchronized so that two threads asking for the same target cannot each create a tracker.
     */
    public synchronized Tracker get(Target target) {
        Tracker tracker = trackers.get(target);
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context).newTracker(context.getString(R.string.ga_tracking_id));
            trackers.put(target, tracker);
        }
        return tracker;
    }
}
