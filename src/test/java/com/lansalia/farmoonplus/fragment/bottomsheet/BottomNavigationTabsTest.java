package com.lansalia.farmoonplus.fragment.bottomsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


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
import com.lansalia.farmoonplus.fragment.car_mode.CarModeFragment;
import com.lansalia.farmoonplus.fragment.my_penalties.MyPenaltiesFragment;
import com.lansalia.farmoonplus.tool_pelak_new.TollPelakFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.Screens;
import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
public class BottomNavigationTabsTest {

    private MainActivity activity;

    private Fragment shown() {
        return MainActivityTest.shown(activity);
    }

    /** Opens the tab, taps the button and tells what the container shows then. */
    private Fragment open(int tab, int button) {
        activity.bottomNavigationView.setSelectedItemId(tab);
        shown().getView().findViewById(button).performClick();
        return shown();
    }

    @Test
    public void tabsOpenTheirScreensAndPremiumOnesAskForAPurchase() throws Exception {
        StubServers.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] tabs = {R.id.navigation_penalties, R.id.navigation_car, R.id.navigation_rules, R.id.navigation_driving, R.id.navigation_home};
        Class<?>[] screens = {BottomNavigationPenaltiesFragment.class, BottomNavigationCarFragment.class,
                BottomNavigationRulesFragment.class, BottomNavigationDrivingFragment.class, KhalafiFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            activity.bottomNavigationView.setSelectedItemId(tabs[i]);
            assertEquals(screens[i], shown().getClass());
        }

        // Not premium: the purchase sheet instead of the screen.
        assertTrue(open(R.id.navigation_driving, R.id.btn_cameras) instanceof BottomNavigationDrivingFragment);
        Screens.closePurchaseSheet();

        Screens.buyPremium(activity);
        assertTrue(open(R.id.navigation_penalties, R.id.btn_my_penalties) instanceof MyPenaltiesFragment);
        assertTrue(open(R.id.navigation_penalties, R.id.btn_toll_debt) instanceof TollPelakFragment);
        assertTrue(open(R.id.navigation_car, R.id.btn_speedometer) instanceof SpeedometerFragment);
        assertTrue(open(R.id.navigation_driving, R.id.btn_speedometer) instanceof SpeedometerFragment);
        open(R.id.navigation_driving, R.id.btn_alarm_setting);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Camera Alarm Setting") instanceof CameraAlarmSetting);
        open(R.id.navigation_rules, R.id.btn_resources);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.texview_hamrah_mechanic) != null);

        assertTrue(open(R.id.navigation_penalties, R.id.btn_negative_points) instanceof GovahinameFragment);
        assertTrue(open(R.id.navigation_car, R.id.btn_car_price) instanceof HamrahmechanicFragment);
        assertTrue(open(R.id.navigation_car, R.id.btn_car_mode) instanceof CarModeFragment);
        assertTrue(open(R.id.navigation_rules, R.id.btn_driving_test) instanceof DrivingTestTakeQuizFragment);
        assertTrue(open(R.id.navigation_driving, R.id.btn_cameras) instanceof CameraFragment);
    }
}
