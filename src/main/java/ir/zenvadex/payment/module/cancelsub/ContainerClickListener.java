/*
 * Treats a tap on the outer container as a close request, routed through closeView and the
 * presenter's finish() check.
 */
package ir.zenvadex.payment.module.cancelsub;

import android.view.View;

class ContainerClickListener implements View.OnClickListener {

    final CancelSubActivity activity;

    ContainerClickListener(CancelSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.closeView();
    }
}
