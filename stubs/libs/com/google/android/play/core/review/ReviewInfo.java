/* Stand-in for Play's in-app review (not served): the ticket of one review flow. */
package com.google.android.play.core.review;

public final class ReviewInfo {
    final long requestedAt;

    ReviewInfo(long requestedAt) {
        this.requestedAt = requestedAt;
    }
}
