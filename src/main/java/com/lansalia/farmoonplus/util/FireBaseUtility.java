package com.lansalia.farmoonplus.util;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

/** Firebase for the app: set up once by App, then events and the messaging token. */
public class FireBaseUtility {
    private static FirebaseAnalytics analytics;
    private final Context context;

    public FireBaseUtility(Context context) {
        this.context = context;
    }

    public void initialize() {
        FirebaseApp.initializeApp(context);
        analytics = FirebaseAnalytics.getInstance(context);
    }

    /** Logs an event by name; before initialize nothing is logged. */
    public static void sendEvent(String name) {
        if (analytics != null)
            analytics.logEvent(name, new Bundle());
    }

    /** Hands this installation's messaging token to the listener. */
    public static void returnToken(OnCompleteListener<InstanceIdResult> listener) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(listener);
    }
}
