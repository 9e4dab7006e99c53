/*
 * Stops any view animation running on the activity's loading spinner when run, so it can be posted
 * to the UI thread.
 */
package ir.zenvadex.bankPayment.module.billing;

class ClearAnimationRunnable implements Runnable {
    final IPGBillingActivity activity;

    ClearAnimationRunnable(IPGBillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingView.clearAnimation();
    }
}
