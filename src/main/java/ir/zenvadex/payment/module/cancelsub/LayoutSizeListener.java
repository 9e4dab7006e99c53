package ir.zenvadex.payment.module.cancelsub;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

class LayoutSizeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final CancelSubActivity activity;

    LayoutSizeListener(CancelSubActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {

        activity.dialogHeight = activity.dialogLayout.getMeasuredHeight();
        activity.dialogWidth = activity.dialogLayout.getMeasuredWidth();

        // Fresh RelativeLayout params drop any margins or rules the loading layout had before.
        RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(activity.dialogWidth, activity.dialogHeight);
        activity.loadingLayout.setLayoutParams(params);
    }
}
