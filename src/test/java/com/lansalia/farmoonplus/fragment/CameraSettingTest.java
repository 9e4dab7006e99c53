/*
 * Checks that the camera screen's three overlay layers follow the three switches in the
 * CameraSetting dialog. Markers start visible while traffic and odd-even start hidden. Flipping
 * each switch then flips the matching layer. The switches act on the live camera fragment's views,
 * with no looper pass between setChecked and the visibility checks.
 */
package com.lansalia.farmoonplus.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.activity.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
public class CameraSettingTest {

    @Test
    public void cameraLayersFollowTheThreeSwitches() {
        StubServers.start();
        // The Camera extra makes MainActivity open on its camera fragment. That fragment's view is
        // held for the later checks.
        MainActivity activity = MainActivityTest.start(new Intent().putExtra("Camera", "Camera"));
        View camera = activity.cameraFragment.getView();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layer_markers).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.layer_traffic).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.layer_odd_even).getVisibility());

        new CameraSetting().show(activity.getSupportFragmentManager(), "Camera Setting");
        // show() only commits the dialog. Idling the main looper lets it be added, so its view can
        // be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        View setting = activity.getSupportFragmentManager().findFragmentByTag("Camera Setting").getView();
        ((CompoundButton) setting.findViewById(R.id.switch_markers)).setChecked(false);
        ((CompoundButton) setting.findViewById(R.id.switch_traffic)).setChecked(true);
        ((CompoundButton) setting.findViewById(R.id.switch_odd_even)).setChecked(true);
        assertEquals(View.GONE, camera.findViewById(R.id.layer_markers).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layer_traffic).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.layer_odd_even).getVisibility());
    }
}
