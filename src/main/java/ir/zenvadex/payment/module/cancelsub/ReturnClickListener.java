/*
 * Closes the screen through closeView, which first asks the presenter's finish(); attached to
 * returnButton.
 */
package ir.zenvadex.payment.module.cancelsub;

import android.view.View;

class ReturnClickListener implements View.OnClickListener {

    final CancelSubActivity activity;

    ReturnClickListener(CancelSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.closeView();
    }
}
