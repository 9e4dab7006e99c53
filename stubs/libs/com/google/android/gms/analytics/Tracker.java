/*
 * Stand-in for a Google Analytics tracker (not served). There is no analytics service here: each
 * hit is written to the log under its tracking id.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", trackingId + " " + hit);
    }
}
