/*
 * Tests the SDK's bank-gateway billing screen against the stub servers. Each test starts from a
 * freshly initialized SDK and the stub's order map, opens the screen for a product and type
 * through the SDK's payment intent, and waits for a status text or a started activity. The cases
 * are the login prompt, refusal of mismatched or unknown products, a browser gateway whose payment
 * state is read when the user comes back, and a bank app whose result confirms or cancels the
 * order. An order becomes paid only when a test writes that into the map the backend reads.
 */
package ir.zenvadex.bankPayment.module.billing;

import static ir.zenvadex.SdkReset.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

import ir.zenvadex.payment.Payment;
import ir.zenvadex.payment.PaymentTests;
import ir.zenvadex.payment.R;
import ir.zenvadex.util.Purchase;
import ir.zenvadex.util.UserInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IPGBillingActivityTest {
    private Application app;
    /**
     * The stub payment backend's orders, each a map of fields. Tests read and change them in
     * place, and the backend sees those changes.
     */
    private Map<String, Map<String, Object>> orders;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        orders = PaymentTests.initialize(app);
    }

    /**
     * Builds and sets up the screen from the SDK's gateway intent for the product and type, with
     * payload "payload" and the app's own package. The controller is returned so a test can pause
     * and resume the screen.
     */
    private ActivityController<IPGBillingActivity> open(String sku, String type) {
        return Robolectric.buildActivity(IPGBillingActivity.class,
                Payment.getInstanceIPG(app, sku, "payload", null, true, type, app.getPackageName())).setup();
    }

    private static void awaitText(IPGBillingActivity activity, String text) {
        // await idles the main looper on each try, so UI updates posted by background work are
        // done before the text is compared.
        await(text, () -> text.equals(activity.errorText.getText().toString()));
    }

    /** The user comes back from the gateway's page until the reloaded status shows text. */
    private static void comeBack(ActivityController<IPGBillingActivity> controller, String text) {
        // the screen marks the reload due just after it opened the page
        await(text, () -> {
            // Until the text shows, each try pauses and resumes the screen, as coming back from
            // the gateway page would. The reload happens on return, and it can be marked due only
            // after the first try.
            if (text.equals(controller.get().errorText.getText().toString()))
                return true;
            controller.pause().resume();
            return false;
        });
    }

    private static ShadowActivity.IntentForResult awaitStarted(IPGBillingActivity activity) {
        // The lambda can capture only effectively final locals, so a one-element array keeps the
        // intent it fetched. Each poll takes the next started intent, and the first non-null one
        // is returned.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await("the gateway", () -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    @Test
    public void withoutLoginTheScreenAsksForOne() {
        // No user is logged in after the fresh initialize, so the screen shows the login prompt.
        IPGBillingActivity activity = open("onetime_farmoon", "inapp").get();
        awaitText(activity, app.getString(R.string.you_should_to_login));

        // started without the package name extra, the screen is still of this app's package
        IPGBillingActivity bare = Robolectric.buildActivity(IPGBillingActivity.class, new Intent(app, IPGBillingActivity.class)
                .putExtra("SKU", "onetime_farmoon").putExtra("SKUType", "inapp")).setup().get();
        assertEquals(app.getPackageName(), bare.getPackageName());
        awaitText(bare, app.getString(R.string.you_should_to_login));
    }

    @Test
    public void unpaidGatewayPaymentIsCanceledOnReturn() throws Exception {
        String user = PaymentTests.login(app);
        ActivityController<IPGBillingActivity> controller = open("onetime_farmoon", "inapp");
        IPGBillingActivity activity = controller.get();
        Intent gateway = awaitStarted(activity).intent;
        Map<String, Object> order = PaymentTests.orderOf(orders, user);
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        // The gateway address is the SDK's base URL, then payment/gateway/, then the order id of
        // the user's only order. The page is then fetched from the stub and must show the one-time
        // price 6,000,000.
        assertEquals(app.getString(ir.zenvadex.payment.R.string.zenvadex_base_url) + "payment/gateway/" + order.get("order_id"), gateway.getDataString());
        try (InputStream page = new URL(gateway.getDataString()).openStream()) {
            assertTrue(new Scanner(page, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("6,000,000"));
        }

        comeBack(controller, app.getString(R.string.ipg_canceled_payment));
        // Coming back while the order is unpaid leaves it unpaid and hands back RESULT_CANCELED
        // with response code -1005.
        assertEquals("unpaid", order.get("status"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(-1005, shadowOf(activity).getResultIntent().getIntExtra("RESPONSE_CODE", 0));
    }

    @Test
    public void paidGatewayPaymentIsHandedBackOnReturn() throws Exception {
        String user = PaymentTests.login(app);
        ActivityController<IPGBillingActivity> controller = open("farmoon_monthly", "subs");
        IPGBillingActivity activity = controller.get();
        awaitStarted(activity);
        Map<String, Object> order = PaymentTests.orderOf(orders, user);
        // Marking the order paid in the map is what the screen finds when it reloads on return.
        order.put("status", "paid");

        comeBack(controller, app.getString(R.string.zenvadex_success_ipg_payment_sub));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(0, result.getIntExtra("RESPONSE_CODE", -1));
        // The result extras rebuild a subscription purchase whose sku, token and order id match
        // the stub order, with a non-empty signature. The user token extra is the id that login
        // stored, and the user info carries the phone number login put in.
        Purchase purchase = new Purchase("subs", result.getStringExtra("INAPP_PURCHASE_DATA"), result.getStringExtra("INAPP_DATA_SIGNATURE"));
        assertEquals("farmoon_monthly", purchase.getSku());
        assertEquals(order.get("purchase_token"), purchase.getToken());
        assertEquals(order.get("order_id"), purchase.getOrderId());
        assertTrue(purchase.getSignature().length() > 0);
        assertEquals(user, result.getStringExtra("INAPP_DATA_USER_TOKEN"));
        assertEquals("09351234567", new UserInfo(result.getStringExtra("INAPP_DATA_USER_INFO")).getPhoneNumber());
    }

    @Test
    public void productsOfAnotherTypeOrGatewayOrNoneAreRefused() {
        PaymentTests.login(app);
        // Each mismatch gets its own text: a subscription asked for as inapp, a one-time product
        // asked for as subs, a product of another gateway as not defined, and an unknown sku as
        // not found. The last check proves that no order was made for farmoon_bazaar.
        awaitText(open("farmoon_monthly", "inapp").get(), app.getString(R.string.sku_inapp_wrong));
        awaitText(open("onetime_farmoon", "subs").get(), app.getString(R.string.sku_sub_wrong));
        awaitText(open("farmoon_bazaar", "subs").get(), app.getString(R.string.sku_not_defined));
        awaitText(open("no_such_product", "subs").get(), app.getString(R.string.payment_info_notfound_message));
        assertTrue(orders.values().stream().noneMatch(o -> "farmoon_bazaar".equals(o.get("sku"))));
    }

    @Test
    public void parsianAppResultConfirmsOrCancelsTheOrder() {
        String user = PaymentTests.login(app);
        IPGBillingActivity activity = open("farmoon_yearly", "subs").get();
        ShadowActivity.IntentForResult started = awaitStarted(activity);
        Intent bank = started.intent;
        Map<String, Object> order = PaymentTests.orderOf(orders, user);
        // For the yearly product the screen starts the bank app's action with request code 2001,
        // passing the order's token and numeric id as extras.
        assertEquals(ParsianPaymentLauncher.ACTION, bank.getAction());
        assertEquals(2001, started.requestCode);
        assertEquals(order.get("token"), bank.getStringExtra("token"));
        assertEquals(order.get("id"), bank.getIntExtra("orderId", 0));

        // the bank app says paid, but the stub has no payment of it: the confirm is refused
        Intent paid = new Intent().putExtra("status", 0);
        // Result code 1 with status 0 is delivered while the order is still unpaid. The screen
        // shows the refusal text and the order stays unpaid.
        shadowOf(activity).receiveResult(bank, 1, paid);
        awaitText(activity, "پرداخت این سفارش تایید نشد.");
        assertEquals("unpaid", order.get("status"));

        order.put("status", "paid");
        // The same result, sent after the order is marked paid, gives the subscription success
        // text and RESULT_OK.
        shadowOf(activity).receiveResult(bank, 1, paid);
        awaitText(activity, app.getString(R.string.zenvadex_success_ipg_payment_sub));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // A second user gets a fresh order. A canceled bank result shows the canceled text and
        // hands back -1005. The order turns canceled in the background, hence the await on its
        // status.
        String other = PaymentTests.login(app);
        IPGBillingActivity second = open("farmoon_yearly", "subs").get();
        Intent secondBank = awaitStarted(second).intent;
        shadowOf(second).receiveResult(secondBank, Activity.RESULT_CANCELED, null);
        awaitText(second, app.getString(R.string.ipg_canceled_payment));
        await("cancel", () -> "canceled".equals(PaymentTests.orderOf(orders, other).get("status")));
        assertEquals(-1005, shadowOf(second).getResultIntent().getIntExtra("RESPONSE_CODE", 0));
    }
}
