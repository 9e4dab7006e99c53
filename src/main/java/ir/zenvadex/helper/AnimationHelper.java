package ir.zenvadex.helper;

import android.app.Activity;

import ir.zenvadex.payment.R;

/**
 * Transitions of the SDK's screens: they slide in from the bottom and slide out to it.
 */
public final class AnimationHelper {

    private AnimationHelper() {
    }

    public static void animateActivitySlideBottomStart(Activity activity) {
        activity.overridePendingTransition(R.anim.zenvadex_slide_in_bottom, 0);
    }

    public static void animateActivitySlideBottomExit(Activity activity) {
        activity.overridePendingTransition(0, R.anim.zenvadex_slide_out_bottom);
    }
}
