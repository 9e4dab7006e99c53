package ir.zenvadex.payment.module.cancelsub;

import android.view.View;

/**
 * Shows or hides the purchase dialog. Hidden, it keeps its size, which the loading panel copies.
 */
class DialogRunnable implements Runnable {

    final CancelSubActivity activity;
    final boolean visible;

    DialogRunnable(CancelSubActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        activity.dialogLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
