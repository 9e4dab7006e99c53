/*
 * Tests the subscription-cancel screen against the stub. openPaid logs a new user in, orders a
 * subscription through the gateway screen, and marks it paid with a payload holding a percent
 * sign. It then opens the cancel screen for the purchase token and waits until the product text
 * loads. The cases are the shown texts and accepting, which turns auto-renewal off, and a
 * post-paid purchase whose renewal is already off, which keeps accept disabled. Also covered are
 * an unknown token, which closes with -1010, and closing, which is blocked while the presenter is
 * busy and otherwise cancels with -1005.
 */
package ir.zenvadex.payment.module.cancelsub;

import static ir.zenvadex.SdkReset.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

import ir.zenvadex.payment.PaymentTests;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CancelSubActivityTest {
    private Application app;
    private Map<String, Map<String, Object>> orders;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        orders = PaymentTests.initialize(app);
    }

    /**
     * The flag turns auto_renewing off in the order and is also passed to the screen, so the two
     * agree.
     */
    private CancelSubActivity openPaid(String sku, boolean postPaidWithRenewalOff) {
        Map<String, Object> order = PaymentTests.order(app, orders, PaymentTests.login(app), sku, "subs");
        order.put("status", "paid");
        order.put("developer_payload", "50% off"); // a percent sign in the purchase shown
        if (postPaidWithRenewalOff)
            order.put("auto_renewing", false);
        CancelSubActivity activity = Robolectric.buildActivity(CancelSubActivity.class,
                CancelSubActivity.newIntent(app, (String) order.get("purchase_token"), postPaidWithRenewalOff)).setup().get();
        // The purchase loads in the background, and a non-empty product text shows that it has
        // arrived.
        await("the purchase", () -> activity.productText.getText().length() > 0);
        return activity;
    }

    private static int result(CancelSubActivity activity) {
        return shadowOf(activity).getResultIntent().getIntExtra("RESPONSE_CODE", 0);
    }

    @Test
    public void shownPurchaseIsCanceledOnAccept() {
        CancelSubActivity activity = openPaid("farmoon_monthly", false);
        assertEquals("اشتراک یک‌ماهه فرمون پلاس", activity.productText.getText().toString());
        assertEquals("فرمون", activity.appText.getText().toString());
        assertEquals("اشتراکی با تمدید خودکار", activity.typeText.getText().toString());
        assertEquals(com.lansalia.farmoonplus.R.mipmap.ic_launcher, app.getApplicationInfo().icon); // the icon shown here
        Map<String, Object> order = orders.values().stream()
                .filter(o -> o.get("purchase_token").equals(activity.getPurchaseToken())).findFirst().get();

        // performClick returns true because the button has a click listener. The cancel then runs
        // in the background until the screen finishes.
        assertTrue(activity.acceptButton.performClick());
        await("closed", activity::isFinishing);
        // Accepting writes auto_renewing false into the stub order and hands back RESULT_OK with
        // code 0.
        assertEquals(false, order.get("auto_renewing"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, result(activity));
    }

    @Test
    public void postPaidSubscriptionWhoseRenewalIsOffLeavesAcceptDisabled() {
        CancelSubActivity activity = openPaid("farmoon_monthly", true);
        await("accept disabled", () -> !activity.acceptButton.isClickable());
        // One more idle after the wait lets any late UI update run. The button must still be
        // unclickable, not disabled only for a moment.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(activity.acceptButton.isClickable());
    }

    @Test
    public void unknownPurchaseTokenClosesWithAnError() {
        PaymentTests.login(app);
        CancelSubActivity activity = Robolectric.buildActivity(CancelSubActivity.class,
                CancelSubActivity.newIntent(app, "no-such-token", false)).setup().get();
        await("closed", activity::isFinishing);
        // An unknown token still closes with RESULT_OK, and the error is carried by response code
        // -1010.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(-1010, result(activity));
    }

    @Test
    public void closingIsRefusedWhileBusyElseCanceled() {
        CancelSubActivity activity = openPaid("farmoon_yearly", false);
        assertEquals("اشتراکی با تمدید خودکار", activity.typeText.getText().toString());
        CancelSubPresenterImpl presenter = (CancelSubPresenterImpl) activity.presenter;

        // While busy is set, neither back nor a tap on the outer container finishes the screen.
        presenter.busy = true;
        activity.onBackPressed();
        activity.containerLayout.performClick();
        assertFalse(activity.isFinishing());

        // Once busy is cleared, back finishes the screen at once with RESULT_CANCELED and -1005.
        presenter.busy = false;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(-1005, result(activity));
    }
}
