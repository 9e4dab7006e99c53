/*
 * Keeps one lazily built instance that holds the application context, so any screen can show a
 * short toast without keeping a reference to its activity.
 */
package com.lansalia.farmoonplus.util;

import android.content.Context;
import android.widget.Toast;

/** Shows the app's short messages. */
public class CustomToast {
    private static CustomToast instance;
    private final Context context;

    private CustomToast(Context context) {
        // The application context lives as long as the process, as the static instance does, so no
        // activity is held by it.
        this.context = context.getApplicationContext();
    }

    public static synchronized CustomToast getInstance(Context context) {
        if (instance == null)
            instance = new CustomToast(context);
        return instance;
    }

    public void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
