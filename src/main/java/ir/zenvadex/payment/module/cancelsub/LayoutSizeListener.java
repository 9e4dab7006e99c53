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

        // New params ask for another layout pass: only a changed size gets them, else every pass
        // would start the next one.
        android.view.ViewGroup.LayoutParams current = activity.loadingLayout.getLayoutParams();
        if (current instanceof RelativeLayout.LayoutParams && current.width == activity.dialogWidth && current.height == activity.dialogHeight)
            return;

        // Fresh RelativeLayout params drop any margins or rules the loading layout had before.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(activity.dialogWidth, activity.dialogHeight);
        activity.loadingLayout.setLayoutParams(params);
    }
}
