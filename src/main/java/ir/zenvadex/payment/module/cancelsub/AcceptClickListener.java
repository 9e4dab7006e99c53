/*
 * Forwards taps on acceptButton to presenter.onAccept; the activity's presenter must be set before
 * the first tap.
 */
package ir.zenvadex.payment.module.cancelsub;

import android.view.View;

class AcceptClickListener implements View.OnClickListener {

    final CancelSubActivity activity;

    AcceptClickListener(CancelSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.presenter.onAccept();
    }
}
