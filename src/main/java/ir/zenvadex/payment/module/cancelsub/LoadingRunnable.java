package ir.zenvadex.payment.module.cancelsub;

import android.view.View;

/**
 * Shows or hides the loading panel that covers the dialog.
 */
class LoadingRunnable implements Runnable {

    final CancelSubActivity activity;
    final boolean visible;

    LoadingRunnable(CancelSubActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        activity.loadingLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
