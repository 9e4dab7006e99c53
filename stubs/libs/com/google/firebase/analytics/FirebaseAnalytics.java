/*
 * Stand-in for Firebase Analytics (not served). There is no analytics service here: each event is
 * written to the log with its parameters.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final String packageName;

    private FirebaseAnalytics(Context context) {
        packageName = context.getPackageName();
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics(context);
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FirebaseAnalytics", packageName + " event " + name + " " + params);
    }
}
