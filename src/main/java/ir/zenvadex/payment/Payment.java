/*
 * Each factory chooses a target activity and then passes it to putExtras, so all three buy intents
 * carry the same six extras under the same keys. The IPG target is named by class. The other two
 * are named only by class name within the given context's package, so starting them throws
 * ActivityNotFoundException unless those activities are in the app.
 */
package ir.zenvadex.payment;

import android.content.Context;
import android.content.Intent;

import ir.zenvadex.bankPayment.module.billing.IPGBillingActivity;

/**
 * The purchase screens a buy intent opens: the bank gateway (IPG) screen of this SDK, or the
 * screens of the optional Cafebazaar and carrier-billing modules, named by class (those modules are
 * not part of this program).
 */
public class Payment {

    public static Intent getInstanceIPG(Context context, String sku, String developerPayload, String phone, boolean phoneEditable, String type, String packageName) {
        return putExtras(new Intent(context, IPGBillingActivity.class), sku, developerPayload, phone, phoneEditable, type, packageName);
    }

    public static Intent getInstanceCafebazaar(Context context, String sku, String developerPayload, String phone, boolean phoneEditable, String type, String packageName) {
        return putExtras(new Intent().setClassName(context, "ir.zenvadex.cafebazaar.module.billing.CafebazaarBillingActivity"),
                sku, developerPayload, phone, phoneEditable, type, packageName);
    }

    public static Intent getInstanceCarrierBilling(Context context, String sku, String developerPayload, String phone, boolean phoneEditable, String type, String packageName) {
        return putExtras(new Intent().setClassName(context, "ir.zenvadex.carrierbilling.module.billing.CarrierBillingActivity"),
                sku, developerPayload, phone, phoneEditable, type, packageName);
    }

    /**
     * The receiving screens must read these exact key strings, so a key changed here has to change
     * there too. phoneEditable is stored as a boolean extra; the others are strings and may be
     * null.
     */
    private static Intent putExtras(Intent intent, String sku, String developerPayload, String phone, boolean phoneEditable, String type, String packageName) {
        intent.putExtra("SKU", sku);
        intent.putExtra("SKUType", type);
        intent.putExtra("DeveloperPayload", developerPayload);
        intent.putExtra("BUY_PHONE", phone);
        intent.putExtra("BUY_PHONE_EDITABLE", phoneEditable);
        intent.putExtra("PackageName", packageName);
        return intent;
    }
}
