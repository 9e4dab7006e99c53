package com.lansalia.farmoonplus.util.Views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * The one progress dialog of the app. initArcDialog builds it for a context (each screen that
 * shows it calls this with itself); show and dismiss act on the last one built.
 */
public class CustomDialog {
    private static final CustomDialog instance = new CustomDialog();
    private Dialog dialog;

    public static CustomDialog getInstance() {
        return instance;
    }

    public void initArcDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
    }

    public void show() {
        if (dialog != null && !dialog.isShowing())
            dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
