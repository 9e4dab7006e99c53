/*
 * Drives MainActivity's bottom navigation under Robolectric with the stub servers started before
 * the activity is built. It first selects each tab and checks which fragment the container shows
 * and that the bar stays visible. It then taps buttons inside the tabs, once before premium, where
 * the tab stays shown because a purchase sheet opens instead, and then after Screens.buyPremium,
 * checking what each button opens. A button can open a screen, a tagged fragment, a dialog or a
 * web page that must load from the stub server.
 */
package com.lansalia.farmoonplus.fragment.bottomsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.activity.MainActivityTest;
import com.lansalia.farmoonplus.driving_test.fragment.DrivingTestTakeQuizFragment;
import com.lansalia.farmoonplus.fragment.CameraAlarmSetting;
import com.lansalia.farmoonplus.fragment.CameraFragment;
import com.lansalia.farmoonplus.fragment.GovahinameFragment;
import com.lansalia.farmoonplus.fragment.HamrahmechanicFragment;
import com.lansalia.farmoonplus.fragment.KhalafiFragment;
import com.lansalia.farmoonplus.fragment.SpeedometerFragment;
import com.lansalia.farmoonplus.fragment.WebPageFragment;
import com.lansalia.farmoonplus.fragment.car_mode.CarModeFragment;
import com.lansalia.farmoonplus.fragment.my_penalties.MyPenaltiesFragment;
import com.lansalia.farmoonplus.tool_pelak_new.TollPelakFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import testsupport.Screens;
import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
public class BottomNavigationTabsTest {

    /**
     * Set only by the test method, so the helpers below fail with a null activity if they are
     * called before it is assigned.
     */
    private MainActivity activity;

    private Fragment shown() {
        return MainActivityTest.shown(activity);
    }

    /** Opens the tab, taps the button and tells what the container shows then. */
    private Fragment open(int tab, int button) {
        // Selecting the tab first swaps the container to that tab's fragment, so the button is
        // looked up in that fragment's view; a button missing from it gives a
        // NullPointerException.
        activity.bottomNavigationView.setSelectedItemId(tab);
        shown().getView().findViewById(button).performClick();
        // The container is read again after the click, so when the click opens a sheet or dialog
        // instead of a screen, the tab's own fragment comes back (checked at the driving-tab
        // cameras tap).
        return shown();
    }

    /** The web view loads the address setting, and the stub server has a page there. */
    public static void assertLoadsServedPage(WebView page, int address) throws IOException {
        // The address is a string resource, resolved through the web view's own context so it is
        // compared with the exact text the page was given.
        String url = page.getContext().getString(address);
        // The shadow records the last URL passed to the web view, so this proves the fragment
        // loaded exactly that address.
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // A real HTTP request to the same address, which only answers 200 if a stub server is
        // listening there.
        HttpURLConnection served = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, served.getResponseCode());
        // Compared as a whole string, so the charset part must match too.
        assertEquals("text/html; charset=utf-8", served.getContentType());
    }

    @Test
    public void tabsOpenTheirScreensAndPremiumOnesAskForAPurchase() throws Exception {
        StubServers.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Parallel to screens by index; home comes last, so the loop ends with KhalafiFragment
        // shown.
        int[] tabs = {R.id.navigation_penalties, R.id.navigation_car, R.id.navigation_rules, R.id.navigation_driving, R.id.navigation_home};
        Class<?>[] screens = {BottomNavigationPenaltiesFragment.class, BottomNavigationCarFragment.class,
                BottomNavigationRulesFragment.class, BottomNavigationDrivingFragment.class, KhalafiFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.bottomNavigationView.setSelectedItemId(tabs[i]);
            assertEquals(screens[i], shown().getClass());
            assertEquals(View.VISIBLE, activity.bottomNavigationView.getVisibility());
        }

        // Not premium: the purchase sheet instead of the screen.
        assertTrue(open(R.id.navigation_driving, R.id.btn_cameras) instanceof BottomNavigationDrivingFragment);
        // The sheet is closed before the premium purchase, so the later checks start with no sheet
        // open.
        Screens.closePurchaseSheet();

        // From here on the user is premium, so the same cameras button that only raised the sheet
        // now opens CameraFragment at the end.
        Screens.buyPremium(activity);
        assertTrue(open(R.id.navigation_penalties, R.id.btn_my_penalties) instanceof MyPenaltiesFragment);
        assertTrue(open(R.id.navigation_penalties, R.id.btn_toll_debt) instanceof TollPelakFragment);
        assertTrue(open(R.id.navigation_car, R.id.btn_speedometer) instanceof SpeedometerFragment);
        assertTrue(open(R.id.navigation_driving, R.id.btn_speedometer) instanceof SpeedometerFragment);
        open(R.id.navigation_driving, R.id.btn_alarm_setting);
        // Looked up by its tag rather than through shown(), so the check does not depend on which
        // fragment the container reports.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Camera Alarm Setting") instanceof CameraAlarmSetting);
        open(R.id.navigation_rules, R.id.btn_resources);
        // This button opens a dialog, not a screen, so the check looks for a view inside the
        // latest dialog.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.texview_hamrah_mechanic) != null);

        Fragment negativePoints = open(R.id.navigation_penalties, R.id.btn_negative_points);
        assertTrue(negativePoints instanceof GovahinameFragment);
        // The cast to WebPageFragment reaches its webView; it throws ClassCastException if the
        // screen is not a WebPageFragment.
        assertLoadsServedPage(((WebPageFragment) negativePoints).webView, R.string.govahiname_url);
        Fragment carPrice = open(R.id.navigation_car, R.id.btn_car_price);
        assertTrue(carPrice instanceof HamrahmechanicFragment);
        assertLoadsServedPage(((WebPageFragment) carPrice).webView, R.string.hamrahmechanic_url);
        assertTrue(open(R.id.navigation_car, R.id.btn_car_mode) instanceof CarModeFragment);
        assertTrue(open(R.id.navigation_rules, R.id.btn_driving_test) instanceof DrivingTestTakeQuizFragment);
        // Same button as the premium check above; now the camera screen itself is shown.
        assertTrue(open(R.id.navigation_driving, R.id.btn_cameras) instanceof CameraFragment);
    }
}
