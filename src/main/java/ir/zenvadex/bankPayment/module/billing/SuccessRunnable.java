/*
 * Shows a successful payment: it ends the loading state, swaps the icon to a large tick, enables
 * accept and fades the message in. A null message clears the text instead.
 */
package ir.zenvadex.bankPayment.module.billing;

import android.view.View;

import ir.zenvadex.bankPayment.R;

class SuccessRunnable implements Runnable {
    final IPGBillingActivity activity;
    final String message;

    SuccessRunnable(IPGBillingActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.showLoading(false);
        activity.retryButton.setImageResource(R.drawable.zenvadex_ic_tick_large);
        activity.enableAccept(true);
        activity.errorText.animate().cancel();
        if (message != null) {
            activity.errorText.animate().alpha(1).setDuration(IPGBillingActivity.longAnimDuration).start();
            activity.errorText.setText(message);
        } else {
            activity.errorText.setText(null);
        }
        // From here on, accept closes the activity instead of retrying, replacing the
        // RetryClickListener.
        activity.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }
}
