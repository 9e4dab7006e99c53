/*
 * Stops the accept spinner's rotation by cancelling any running animation and then detaching it
 * from acceptLoading.
 */
package ir.zenvadex.payment.module.cancelsub;

class ClearAcceptAnimation implements Runnable {

    final CancelSubActivity activity;

    ClearAcceptAnimation(CancelSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        if (activity.acceptLoading.getAnimation() != null)
            activity.acceptLoading.getAnimation().cancel();

        activity.acceptLoading.clearAnimation();
    }
}
