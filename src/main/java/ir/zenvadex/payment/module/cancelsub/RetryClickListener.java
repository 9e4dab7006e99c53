/*
 * Forwards taps to presenter.onRetry; the activity attaches it to acceptLoadingButton in the
 * loading overlay.
 */
package ir.zenvadex.payment.module.cancelsub;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final CancelSubActivity activity;

    RetryClickListener(CancelSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.presenter.onRetry();
    }
}
