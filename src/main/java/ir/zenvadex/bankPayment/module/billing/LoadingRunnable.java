/*
 * Switches the loading spinner on or off. On, it starts the endless spin and fades the spinner in
 * over 500 ms. Off, it fades the spinner out over 100 ms and clears its rotation.
 */
package ir.zenvadex.bankPayment.module.billing;

class LoadingRunnable implements Runnable {
    final IPGBillingActivity activity;
    final boolean spinning;

    LoadingRunnable(IPGBillingActivity activity, boolean spinning) {
        this.activity = activity;
        this.spinning = spinning;
    }

    @Override
    public void run() {
        activity.loadingView.animate().cancel();
        if (spinning) {
            activity.startSpinAnimation();
            activity.loadingView.animate().alpha(1).setDuration(IPGBillingActivity.longAnimDuration).start();
        } else {
            activity.loadingView.animate().alpha(0).setDuration(IPGBillingActivity.shortAnimDuration).start();
            // Posted through runOnUiThread, so when this already runs on the UI thread the
            // rotation stops as the fade begins.
            activity.runOnUiThread(new ClearAnimationRunnable(activity));
        }
    }
}
