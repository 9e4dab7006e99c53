/*
 * Tells whether the device has an active, connected network, through a new object on each
 * getInstance call that keeps only the application context.
 */
package com.lansalia.farmoonplus.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
    private final Context context;

    private NetworkUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NetworkUtil getInstance(Context context) {
        return new NetworkUtil(context);
    }

    public boolean haveNetworkConnection() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
