/*
 * Stops the loading image's rotation by cancelling and detaching its animation; used when the
 * spinner hides and on destroy.
 */
package ir.zenvadex.payment.module.cancelsub;

class ClearLoadingAnimation implements Runnable {

    final CancelSubActivity activity;

    ClearLoadingAnimation(CancelSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        if (activity.loadingImage.getAnimation() != null)
            activity.loadingImage.getAnimation().cancel();

        activity.loadingImage.clearAnimation();
    }
}
