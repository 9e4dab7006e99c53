package ir.zenvadex.bankPayment.module.billing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/**
 * Starts the Parsian bank's payment screen for an order, for result 2001. The bank's app is a
 * billing service outside this program: it answers resultCode 1 with the extra "status" 0 when
 * paid. Without that app the payment counts as cancelled.
 */
class ParsianPaymentLauncher {
    static final String ACTION = "ir.zenvadex.bankPayment.action.PARSIAN_PAYMENT";
    static final int REQUEST_CODE = 2001;

    static void launch(IPGBillingActivity activity, String token, Integer orderId) {
        Intent intent = new Intent(ACTION);
        intent.putExtra("token", token);
        intent.putExtra("orderId", orderId);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            activity.runOnUiThread(() -> activity.onActivityResult(REQUEST_CODE, Activity.RESULT_CANCELED, null));
        }
    }
}
