/*
 * Reads the screen width in pixels when built and hands out percentages of it.
 */
package com.lansalia.farmoonplus.util;

import android.content.Context;

public class ScreenDimens {
    private final int width;

    private ScreenDimens(Context context) {
        width = context.getResources().getDisplayMetrics().widthPixels;
    }

    public static ScreenDimens getInstance(Context context) {
        return new ScreenDimens(context);
    }

    /** The given percentage of the screen width, in pixels. */
    public int getPercentWidth(int percent) {
        // Integer math rounds down: 1080 pixels at 33 percent give 356.
        return width * percent / 100;
    }
}
