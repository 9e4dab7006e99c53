package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.shop_pro.ShopProBottomSheet;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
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
