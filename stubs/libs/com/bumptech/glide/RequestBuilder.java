/*
 * Stand-in for Glide's request builder (not served). into() downloads the image on a background
 * thread, decodes it and sets it on the view on the main thread; a failed load leaves the view as
 * it was. No disk cache is kept.
 */
package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder {
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();
    private final String url;
    private boolean fitCenter;

    RequestBuilder(String url) {
        this.url = url;
    }

    public RequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public RequestBuilder fitCenter() {
        fitCenter = true;
        return this;
    }

    public void into(ImageView view) {
        Handler main = new Handler(Looper.getMainLooper());
        LOADER.execute(() -> {
            try (InputStream in = new URL(url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null)
                    return;
                main.post(() -> {
                    if (fitCenter)
                        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    view.setImageBitmap(bitmap);
                });
            } catch (IOException e) {
                Log.w("Glide", "load failed: " + url, e);
            }
        });
    }
}
