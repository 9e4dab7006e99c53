/*
 * Taps the rows of MainActivity's drawer list and checks the screen or dialog each opens.
 * drawerList idles, then lays the RecyclerView out, and tap clicks the view holder at a position
 * and idles so the resulting transaction or dialog is in place. The first test covers the rows of
 * a logged-out, non-premium user, switching to login partway through. It ends with the language
 * row, whose choice finishes the activity and starts it again; restarted checks that and builds
 * the new start. A premium start lists six rows.
 */
package com.lansalia.farmoonplus.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.activity.MainActivityTest;
import com.lansalia.farmoonplus.dialogs.AddVairalitycodeDialog;
import com.lansalia.farmoonplus.dialogs.VairalityDialog;
import com.lansalia.farmoonplus.fragment.ProfileFragment;
import com.lansalia.farmoonplus.shop_pro.ShopProNewOneTime;
import com.lansalia.farmoonplus.support.SupportFragment;
import com.lansalia.farmoonplus.util.SpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Screens;
import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
public class NavigationAdapterTest {

    private static RecyclerView drawerList(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.drawer_list);
        // measure(0, 0) measures in UNSPECIFIED mode, and the layout fixes the list at 600 by 2000
        // pixels. Rows below the laid-out height get no view holder, and tap would then hit a null
        // holder.
        list.measure(0, 0);
        list.layout(0, 0, 600, 2000);
        return list;
    }

    private static void tap(MainActivity activity, int position) {
        drawerList(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachDrawerItemOpensItsScreenOrDialog() throws Exception {
        StubServers.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A logged-out, non-premium user sees eight rows.
        assertEquals(8, drawerList(activity).getAdapter().getItemCount());

        tap(activity, 0); // logged out: the login dialog
        assertEquals("برای مشاهده این قسمت میبایستی ابتدا وارد شوید",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textView)).getText().toString());
        tap(activity, 1);
        assertTrue(MainActivityTest.shown(activity) instanceof ShopProNewOneTime);
        tap(activity, 2);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rating) != null);
        tap(activity, 3);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.texview_hamrah_mechanic) != null);
        tap(activity, 4);
        assertTrue(MainActivityTest.shown(activity) instanceof SupportFragment);
        // Row 5 is left until after login, because choosing a language restarts the activity.
        tap(activity, 6);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("vairalityCodeDialog") instanceof AddVairalitycodeDialog);
        tap(activity, 7);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("fragment") instanceof VairalityDialog);

        // The flag is set on the same activity without a restart, so row 0 checks login at tap
        // time.
        SpManager.setIsLogin(activity, true);
        tap(activity, 0);
        assertTrue(MainActivityTest.shown(activity) instanceof ProfileFragment);

        tap(activity, 5);
        Dialog language = ShadowDialog.getLatestDialog();
        language.findViewById(R.id.btn_english).performClick();
        // Choosing English stores "en" before the activity restarts.
        assertEquals("en", SpManager.getLocale(activity));
        MainActivity english = restarted(activity);
        assertEquals("en", english.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The new start uses English resources, shown by the home tab title and a string lookup.
        assertEquals("Home", english.bottomNavigationView.getMenu().findItem(R.id.navigation_home).getTitle().toString());
        assertEquals("Change language", english.getString(R.string.change_language));

        tap(english, 5);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_persian).performClick();
        // The Persian button stores "fa" and restarts the same way.
        assertEquals("fa", restarted(english).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    /** The activity closed and started itself again: that start. */
    private static MainActivity restarted(MainActivity activity) {
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The new activity is built from the captured intent so any extras it carries reach the
        // restarted start.
        return Robolectric.buildActivity(MainActivity.class, restart).setup().get();
    }

    @Test
    public void premiumUserGetsSixItems() throws Exception {
        StubServers.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.buyPremium(activity);
        // A new start is built after the purchase so its drawer reflects premium.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(6, drawerList(activity).getAdapter().getItemCount());
    }
}
