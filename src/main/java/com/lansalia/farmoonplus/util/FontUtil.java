/*
 * Loads the typeface on the first getInstance call and hands the same object to every later
 * caller, such as IranSansCheckBox.
 */
package com.lansalia.farmoonplus.util;

import android.content.Context;
import android.graphics.Typeface;

/** The app's font, asset is.ttf, loaded once. */
public class FontUtil {
    private static FontUtil instance;
    private final Typeface regular;

    private FontUtil(Context context) {
        regular = Typeface.createFromAsset(context.getAssets(), "is.ttf");
    }

    public static synchronized FontUtil getInstance(Context context) {
        if (instance == null)
            instance = new FontUtil(context.getApplicationContext());
        return instance;
    }

    public Typeface getRegularFont() {
        return regular;
    }
}
