/*
 * Starts MainActivity with the "CarMode" extra and checks that it sets the inCarMode flag in the
 * "farmoon" preferences. With a parked position saved, it taps favourite place and then navigate,
 * expecting the flag cleared and a chooser wrapping a geo: intent. After going back, it adds a
 * phone number to the favourite numbers and taps it to get a dial intent.
 */
package com.lansalia.farmoonplus.fragment.car_mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.activity.MainActivityTest;
import com.lansalia.farmoonplus.util.SpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
public class CarModeFragmentTest {

    private MainActivity activity;

    private Fragment shown() {
        return MainActivityTest.shown(activity);
    }

    private boolean inCarMode() {
        // Read straight from the preferences with a default of false, so a missing key counts as
        // not in car mode.
        return activity.getSharedPreferences("farmoon", Context.MODE_PRIVATE).getBoolean("inCarMode", false);
    }

    @Test
    public void carModeFlagsInCarAndOpensFavouritePlaceAndNumbers() {
        StubServers.start();
        activity = MainActivityTest.start(new Intent().putExtra("CarMode", "CarMode"));
        assertTrue(inCarMode());

        // A parked position saved as the strings "35.7" and "51.4" is expected in the geo URI with
        // six decimals, "35.700000,51.400000".
        SpManager.setIsParked(activity, true);
        SpManager.setLatitude(activity, "35.7");
        SpManager.setLongitude(activity, "51.4");
        shown().getView().findViewById(R.id.btn_favorite_map).performClick();
        shown().getView().findViewById(R.id.btn_navigate).performClick();
        assertFalse(inCarMode());
        // The activity started is a chooser, and the navigation intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent navigate = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(navigate.getData().toString().startsWith("geo:35.700000,51.400000"));

        // Back must lead to a screen that has the favourite-contact button, since the next line
        // taps it on whatever is shown.
        activity.onBackPressed();
        shown().getView().findViewById(R.id.btn_favorite_contact).performClick();
        Fragment contacts = shown();
        ((TextView) contacts.getView().findViewById(R.id.edt_number)).setText("09121234567");
        contacts.getView().findViewById(R.id.btn_add).performClick();
        ListView list = contacts.getView().findViewById(R.id.list_numbers);
        // Position 0 is the only row, the number just added, and tapping it is expected to dial
        // that same number.
        list.performItemClick(null, 0, 0);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09121234567", dial.getData().toString());
    }
}
