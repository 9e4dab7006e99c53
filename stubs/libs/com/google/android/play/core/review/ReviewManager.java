/*
 * Stand-in for Play's in-app review manager (not served; there is no Play Store here). A review
 * flow is requested and completes the way Play's does: the flow finishes successfully whether or
 * not the user rated, and the app is never told the rating. Each flow launched is logged.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        Task.Source<ReviewInfo> source = new Task.Source<>();
        source.setResult(new ReviewInfo(System.currentTimeMillis()));
        return source.getTask();
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Task.Source<Void> source = new Task.Source<>();
        if (activity == null || reviewInfo == null) {
            source.setException(new IllegalArgumentException("no activity or review info"));
        } else {
            Log.i("ReviewManager", "review flow of " + context.getPackageName() + " shown over " + activity.getClass().getSimpleName());
            source.setResult(null);
        }
        return source.getTask();
    }
}
