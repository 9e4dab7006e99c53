/*
 * Starts the endless one-second rotation on acceptLoading; showAcceptLoading runs it when showing
 * the spinner.
 */
package ir.zenvadex.payment.module.cancelsub;

class StartAcceptAnimation implements Runnable {

    final CancelSubActivity activity;

    StartAcceptAnimation(CancelSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.acceptLoading.startAnimation(activity.acceptRotation);
    }
}
