/*
 * Starts the endless one-second rotation on loadingImage; showLoadingAnimation runs it when
 * showing the spinner.
 */
package ir.zenvadex.payment.module.cancelsub;

class StartLoadingAnimation implements Runnable {

    final CancelSubActivity activity;

    StartLoadingAnimation(CancelSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.loadingImage.startAnimation(activity.loadingRotation);
    }
}
