/*
 * Stand-in for the carrier-billing module's purchase screen (a billing service, not part of this
 * program). It never pays: it answers at once as the bank-gateway screen does for a purchase not
 * made (RESULT_CANCELED with RESPONSE_CODE -1005) and closes.
 */
package ir.zenvadex.carrierbilling.module.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CarrierBillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", -1005));
        finish();
    }
}
