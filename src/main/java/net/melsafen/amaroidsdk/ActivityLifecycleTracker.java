/*
 * Forwards each activity resume to TrackHelper as a page view, once this object is registered for
 * lifecycle callbacks. All the other callbacks do nothing. A single shared instance is created
 * lazily and used for every registration.
 */
package net.melsafen.amaroidsdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks every resumed activity as a page view while auto tracking is on.
 */
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static ActivityLifecycleTracker instance;

    /**
     * Creates the instance on the first call and returns the same one on every later call.
     */
    static ActivityLifecycleTracker getInstance() {
        if (instance == null)
            instance = new ActivityLifecycleTracker();

        return instance;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // The activity is passed both as the context and as the subject being tracked.
        TrackHelper.trackViewSubject(activity, activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
