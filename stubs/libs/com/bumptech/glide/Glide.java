/* Stand-in for the Glide image loader (glide 4, not served): the entry point of its calls. */
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager();
    }
}
