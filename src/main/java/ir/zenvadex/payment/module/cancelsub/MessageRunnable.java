package ir.zenvadex.payment.module.cancelsub;

/**
 * Shows a message of the info state under the purchase.
 */
class MessageRunnable implements Runnable {

    final CancelSubActivity activity;
    final String message;

    MessageRunnable(CancelSubActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.errorText.setText(message);
    }
}
