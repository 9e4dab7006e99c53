package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.shop_pro.ShopProBottomSheet;
import com.lansalia.farmoonplus.util.SpManager;

import ir.zenvadex.bankPayment.module.billing.IPGBillingActivity;
import ir.zenvadex.payment.PaymentTests;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The app's screens as a person reaches them: MainActivity started the way Android starts it,
 * with the stub server up, and the main looper run while requests are answered.
 */
public final class Screens {
    private Screens() {
    }

    public static MainActivity home() {
        StubServers.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Buys the one-time package the way a person does (MainActivity -> the bank-gateway screen ->
     * back with the purchase); the stub never takes a payment, so the test marks the order paid.
     */
    public static void buyPremium(MainActivity activity) throws ReflectiveOperationException {
        Map<String, Map<String, Object>> orders = PaymentTests.initialize(activity.getApplication());
        String user = PaymentTests.login(activity.getApplication());
        activity.launchAsanPardakht("onetime_farmoon");
        Intent purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<IPGBillingActivity> gateway = Robolectric.buildActivity(IPGBillingActivity.class, purchase).setup();
        until("gateway opened", () -> shadowOf(gateway.get()).getNextStartedActivityForResult() != null);
        PaymentTests.orderOf(orders, user).put("status", "paid");
        gateway.pause().resume();
        until("paid result", () -> shadowOf(gateway.get()).getResultCode() == Activity.RESULT_OK);
        shadowOf(activity).receiveResult(purchase, Activity.RESULT_OK, shadowOf(gateway.get()).getResultIntent());
        if (!SpManager.isPremiumUser(activity))
            throw new AssertionError("the purchase did not make the user premium");
    }

    /** Runs what is due on the main looper and lets a few frames pass, so views are laid out. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Runs the main looper until the condition holds. */
    public static void until(String what, BooleanSupplier condition) {
        StubServers.await(what, () -> {
            idle();
            return condition.getAsBoolean();
        });
    }

    public static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static <T extends Fragment> T until(FragmentActivity activity, Class<T> type) {
        until(type.getSimpleName(), () -> type.isInstance(current(activity)));
        return type.cast(current(activity));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Asserts that the purchase sheet is showing and closes it once its packages have loaded (it
     * is a single instance kept across screens until it is dismissed).
     */
    public static void closePurchaseSheet() {
        Dialog sheet = dialog();
        if (!(sheet instanceof ShopProBottomSheet) || !sheet.isShowing())
            throw new AssertionError("no purchase sheet: " + sheet);
        until("packages of the purchase sheet", () -> sheet.findViewById(R.id.progress).getVisibility() == View.GONE);
        sheet.dismiss();
    }
}
