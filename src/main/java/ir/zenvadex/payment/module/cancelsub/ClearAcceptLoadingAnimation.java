/*
 * Stops any rotation on acceptLoadingView, cancelling and then detaching its animation; onDestroy
 * runs it with the other two clears.
 */
package ir.zenvadex.payment.module.cancelsub;

class ClearAcceptLoadingAnimation implements Runnable {

    final CancelSubActivity activity;

    ClearAcceptLoadingAnimation(CancelSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        if (activity.acceptLoadingView.getAnimation() != null)
            activity.acceptLoadingView.getAnimation().cancel();

        activity.acceptLoadingView.clearAnimation();
    }
}
