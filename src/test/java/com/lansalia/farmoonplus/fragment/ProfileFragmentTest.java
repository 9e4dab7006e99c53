/*
 * Opens the profile screen for a logged-in premium user whose phone, plan and subscription expiry
 * are stored in SpManager. It checks that the phone and the expiry are shown in Persian digits. It
 * then logs out and checks that login, premium, plan, expiry and token are each reset and
 * KhalafiFragment is back in the container.
 */
package com.lansalia.farmoonplus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.util.SpManager;
import com.lansalia.farmoonplus.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Screens;
import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    private static String text(ProfileFragment profile, int id) {
        return ((TextView) profile.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsPhonePlanAndExpiryAndLogsOut() throws Exception {
        StubServers.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SpManager.setIsLogin(activity, true);
        SpManager.setPhoneNumber(activity, "09121234567");
        SpManager.setPlan(activity, "اشتراک ماهانه");
        Screens.buyPremium(activity);
        // Adding half a day keeps the shown date the same under any time-zone offset of up to
        // twelve hours either way.
        SpManager.setSubscriptionExpiration(activity, 1767225600000L + 43200000L); // 2026/01/01 noon UTC

        ProfileFragment profile = new ProfileFragment();
        // The fragment is added through the app's own transaction helper. The looper is idled so
        // its view exists before the texts are read.
        Utility.transactFragment(profile, activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Each digit is mapped to its Persian form, so 09121234567 is shown as ۰۹۱۲۱۲۳۴۵۶۷.
        assertEquals("۰۹۱۲۱۲۳۴۵۶۷", text(profile, R.id.txt_phone));
        assertEquals("اشتراک ماهانه", text(profile, R.id.txt_plan));
        assertEquals("۲۰۲۶/۰۱/۰۱", text(profile, R.id.txt_expiry));

        // Logout resets the stored values to false, the empty string or zero. The container must
        // then hold KhalafiFragment again.
        profile.getView().findViewById(R.id.btn_logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SpManager.isLogin(activity));
        assertFalse(SpManager.isPremiumUser(activity));
        assertEquals("", SpManager.getPlan(activity));
        assertEquals(0, SpManager.getSubscriptionExpiration(activity));
        assertEquals("", SpManager.getToken(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof KhalafiFragment);
    }
}
