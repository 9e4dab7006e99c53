/*
 * Exercises the SDK's in-app billing service through its AIDL interface, as a client app would.
 * setUp creates the service, registers its binder with Robolectric for the bind intent and binds,
 * and billing is set once the main looper idles. Tests check version and package rules, product
 * details and prices from the stub, buy and cancel intents wrapped in pending intents, and
 * one-time products routed to screens that answer unpaid. They also check that purchases appear
 * only for a logged-in user with a paid, unconsumed order. savedIntent asserts a zero response
 * code and unwraps the pending intent.
 */
package ir.zenvadex.payment;

import static ir.zenvadex.SdkReset.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ir.zenvadex.IInAppBillingService;
import ir.zenvadex.Zenvadex;
import ir.zenvadex.bankPayment.module.billing.IPGBillingActivity;
import ir.zenvadex.payment.module.cancelsub.CancelSubActivity;
import ir.zenvadex.util.Purchase;
import ir.zenvadex.util.SkuDetails;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InAppBillingServiceTest {
    private Application app;
    private Map<String, Map<String, Object>> orders;
    private IInAppBillingService billing;
    /**
     * The app's own package name. Calls that name another package are refused.
     */
    private String pkg;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        orders = PaymentTests.initialize(app);
        pkg = app.getPackageName();

        // the host's part of binding, then a client app binds it
        Intent bind = new Intent("ir.zenvadex.payment.InAppBillingService.BIND").setPackage(pkg);
        // The service is created and its binder taken directly, then registered so that
        // bindService on this intent connects to it.
        IBinder binder = Robolectric.buildService(InAppBillingService2.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, InAppBillingService2.class), binder);
        app.bindService(bind, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                billing = IInAppBillingService.Stub.asInterface(service);
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // onServiceConnected is delivered through the main looper, so billing stays null until
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void billingSupportAndTheStubsProducts() throws Exception {
        // Version 3 supports inapp and version 1 supports subs. Version 2 with inapp, an unknown
        // type or another package each give 3, and getSkuDetails for another package returns null
        // instead of a bundle.
        assertEquals(0, billing.isBillingSupported(3, pkg, "inapp"));
        assertEquals(0, billing.isBillingSupported(1, pkg, "subs"));
        assertEquals(3, billing.isBillingSupported(2, pkg, "inapp"));
        assertEquals(3, billing.isBillingSupported(3, pkg, "unknown"));
        assertEquals(3, billing.isBillingSupported(3, "com.other.app", "inapp"));
        assertNull(billing.getSkuDetails(3, "com.other.app", "subs", null));

        Bundle subs = billing.getSkuDetails(3, pkg, "subs", null);
        assertEquals(0, subs.getInt("RESPONSE_CODE"));
        List<String> ids = new ArrayList<>();
        for (String json : subs.getStringArrayList("DETAILS_LIST")) {
            SkuDetails details = new SkuDetails("subs", json);
            assertEquals("subs", details.getType());
            ids.add(details.getSku());
        }
        // With a null item list, all three subscriptions come back, in this order.
        assertEquals(Arrays.asList("farmoon_monthly", "farmoon_yearly", "farmoon_bazaar"), ids);

        Bundle wanted = new Bundle();
        wanted.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(Arrays.asList("onetime_farmoon")));
        SkuDetails onetime = new SkuDetails(billing.getSkuDetails(3, pkg, "inapp", wanted).getStringArrayList("DETAILS_LIST").get(0));
        // Price micros are the price times one million, so 6,000,000 gives 6,000,000,000,000. That
        // is past the int range, hence the long literal.
        assertEquals(6000000L * 1000000, onetime.getPriceAmountMicros());
        assertEquals(Zenvadex.GatewayEnum.asanPardakht.getId(), onetime.getPaymentGatewaysMetadata().get(0).getPayment_gateway().getId().intValue());

        Bundle price = billing.getPriceByPhoneNumber(3, pkg, "farmoon_yearly", "09121234567");
        // The price by phone comes as an int PRICE, with the introductory price as a string. An
        // invalid phone puts a message text in RESPONSE_CODE instead of a number.
        assertEquals(3500000, price.getInt("PRICE"));
        assertEquals("3000000", price.getString("INTRODUCTORY_PRICE"));
        assertEquals("شماره موبایل معتبر نیست.", billing.getPriceByPhoneNumber(3, pkg, "farmoon_yearly", "12345").getString("RESPONSE_CODE"));
        Bundle operator = new Bundle();
        operator.putString("operator", Operator.rightel.name());
        assertEquals(6000000, billing.getPriceByOperator(3, pkg, "onetime_farmoon", operator).getInt("PRICE"));
    }

    @Test
    public void buyIntentOpensTheGatewayScreenWithTheExtras() throws Exception {
        // The buy intent targets the gateway screen and carries the sku, the type, the payload and
        // the caller's package as extras.
        Intent buy = savedIntent(billing.getBuyIntent(3, pkg, "farmoon_monthly", "subs", "payload", true, false), "BUY_INTENT");
        assertEquals(IPGBillingActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("farmoon_monthly", buy.getStringExtra("SKU"));
        assertEquals("subs", buy.getStringExtra("SKUType"));
        assertEquals("payload", buy.getStringExtra("DeveloperPayload"));
        assertEquals(pkg, buy.getStringExtra("PackageName"));

        Bundle extra = new Bundle();
        extra.putString("BUY_PHONE", "09121234567");
        extra.putBoolean("BUY_PHONE_EDITABLE", false);
        // getBuyIntentExtraParams copies the phone and its editable flag from the extra bundle and
        // accepts a null payload.
        buy = savedIntent(billing.getBuyIntentExtraParams(3, pkg, "farmoon_monthly", "subs", null, extra, true, false), "BUY_INTENT");
        assertEquals("09121234567", buy.getStringExtra("BUY_PHONE"));
        assertFalse(buy.getBooleanExtra("BUY_PHONE_EDITABLE", true));
        // a blank phone is none; and buy intents asked for in the same millisecond are each their own
        extra.putString("BUY_PHONE", " ");
        assertNull(savedIntent(billing.getBuyIntentExtraParams(3, pkg, "farmoon_monthly", "subs", null, extra, true, false), "BUY_INTENT")
                .getStringExtra("BUY_PHONE"));

        // An unknown type gives 3 and a null sku gives 5.
        assertEquals(3, billing.getBuyIntent(3, pkg, "farmoon_monthly", "other", null, true, false).getInt("RESPONSE_CODE"));
        assertEquals(5, billing.getBuyIntent(3, pkg, null, "subs", null, true, false).getInt("RESPONSE_CODE"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void oneTimeProductsGoToCarrierBillingOrCafebazaarWhichAnswerUnpaid() throws Exception {
        // With the first flag false, the one-time product goes to a screen other than the gateway,
        // once for each value of the last flag. Each screen resolves through the manifest and
        // finishes at once with RESULT_CANCELED and -1005.
        for (boolean cafebazaar : new boolean[]{false, true}) {
            Intent buy = savedIntent(billing.getBuyIntent(3, pkg, "onetime_farmoon", "inapp", null, false, cafebazaar), "BUY_INTENT");
            assertNotNull(app.getPackageManager().resolveActivity(buy, 0));
            // The screen class is loaded by the name in the intent, so the test needs no
            // compile-time reference to either screen.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(buy.getComponent().getClassName()), buy).setup().get();
            assertTrue(screen.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
            assertEquals(-1005, shadowOf(screen).getResultIntent().getIntExtra("RESPONSE_CODE", 0));
        }
    }

    @Test
    public void purchasesNeedALoginAndAPaidOrderAndAreConsumed() throws Exception {
        // Before login, both getPurchases and cancelSubscribe answer -1007.
        assertEquals(-1007, billing.getPurchases(3, pkg, "subs", null).getInt("RESPONSE_CODE"));
        assertEquals(-1007, billing.cancelSubscribe(3, pkg, "token", false).getInt("RESPONSE_CODE"));

        String user = PaymentTests.login(app);
        Bundle none = billing.getPurchases(3, pkg, "subs", null);
        assertEquals(0, none.getInt("RESPONSE_CODE"));
        assertTrue(none.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());

        // the order stays unpaid until the test pays it
        Map<String, Object> order = PaymentTests.order(app, orders, user, "farmoon_monthly", "subs");
        // order opens the gateway screen to create the order. Until the order is paid, the
        // purchase list stays empty.
        assertEquals("unpaid", order.get("status"));
        assertTrue(billing.getPurchases(3, pkg, "subs", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
        order.put("status", "paid");

        Bundle paid = billing.getPurchases(3, pkg, "subs", null);
        assertEquals(Arrays.asList("farmoon_monthly"), paid.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
        Purchase purchase = new Purchase("subs", paid.getStringArrayList("INAPP_PURCHASE_DATA_LIST").get(0),
                paid.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").get(0));
        assertEquals(order.get("purchase_token"), purchase.getToken());
        assertEquals("payload", purchase.getDeveloperPayload());
        assertTrue(purchase.isAutoRenewing());
        assertFalse(purchase.getSignature().isEmpty());
        // The extra data is the expiry in milliseconds: purchase time plus 30 days of 86,400,000
        // ms each. A purchase at 0 would expire at 2,592,000,000.
        long expiry = Long.parseLong(paid.getStringArrayList("INAPP_EXTRA_DATA_LIST").get(0));
        assertEquals(purchase.getPurchaseTime() + 30 * 86_400_000L, expiry);
        assertEquals(Arrays.asList(Zenvadex.GatewayEnum.asanPardakht.getId()), paid.getIntegerArrayList("PAYMENT_GATEWAY_LIST"));
        assertTrue(billing.getPurchases(3, pkg, "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());

        // cancelSubscribe wraps an intent for the cancel screen that carries the purchase token.
        Intent cancel = savedIntent(billing.cancelSubscribe(3, pkg, purchase.getToken(), false), "CANCEL_SUBSCRIBE__INTENT");
        assertEquals(CancelSubActivity.class.getName(), cancel.getComponent().getClassName());
        assertEquals(purchase.getToken(), cancel.getStringExtra("INTENT_PURCHASE_TOKEN"));

        // Consume answers 0 at once but marks the order consumed in the background, hence the
        // await before the list is read again. The same call from another package gives 3.
        assertEquals(0, billing.consumePurchase(3, pkg, purchase.getToken(), "farmoon_monthly", false));
        await("consume", () -> Boolean.TRUE.equals(order.get("consumed")));
        assertTrue(billing.getPurchases(3, pkg, "subs", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
        assertEquals(3, billing.consumePurchase(3, "com.other.app", purchase.getToken(), "farmoon_monthly", false));
    }

    private static Intent savedIntent(Bundle answer, String key) {
        assertEquals(0, answer.getInt("RESPONSE_CODE"));
        // Robolectric keeps the intent a PendingIntent was made from, and that is how the test
        // sees its target and extras.
        return shadowOf((PendingIntent) answer.getParcelable(key)).getSavedIntent();
    }
}
