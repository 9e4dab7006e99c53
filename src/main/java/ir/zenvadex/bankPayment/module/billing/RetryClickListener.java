/*
 * Click listener that asks the activity's presenter to start the payment again; the activity sets
 * it on the accept button first.
 */
package ir.zenvadex.bankPayment.module.billing;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final IPGBillingActivity activity;

    RetryClickListener(IPGBillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.presenter.onRetry();
    }
}
