/*
 * Stand-in for the Cafebazaar module's purchase screen (a billing service, not part of this
 * program). Like the carrier-billing stand-in it never pays: it answers unpaid (RESULT_CANCELED
 * with RESPONSE_CODE -1005) and closes.
 */
package ir.zenvadex.cafebazaar.module.billing;

import ir.zenvadex.carrierbilling.module.billing.CarrierBillingActivity;

public class CafebazaarBillingActivity extends CarrierBillingActivity {
}
