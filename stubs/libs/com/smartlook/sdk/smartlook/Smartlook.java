/*
 * Stand-in for the Smartlook session-recording SDK (not served). Nothing is recorded here; the
 * call only notes the key it was given.
 */
package com.smartlook.sdk.smartlook;

import android.util.Log;

public class Smartlook {
    private static String apiKey;

    public static void setupAndStartRecording(String key) {
        apiKey = key;
        Log.i("Smartlook", "recording not available; key " + apiKey);
    }
}
