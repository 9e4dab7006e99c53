/*
 * Builds a geo: intent for the point and shows the system chooser, so the user picks which
 * installed app opens it.
 */
package com.lansalia.farmoonplus.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lansalia.farmoonplus.R;

import java.util.Locale;

/** Lets the user pick a navigation app for a point. */
public class MapSelectionUtility {
    public static void showMapSelectionDialog(double latitude, double longitude, Context context) {
        // Locale.US keeps a dot as the decimal mark, so 35.7 and 51.4 give 35.700000,51.400000.
        String point = String.format(Locale.US, "%f,%f", latitude, longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.choose_navigation_app)));
    }
}
