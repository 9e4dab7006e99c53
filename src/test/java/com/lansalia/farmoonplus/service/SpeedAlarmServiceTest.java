/*
 * Tests the speed alarm from both ends. Switching the camera alarm setting on starts
 * SpeedAlarmService and stores the typed limit, and switching it off stops the service. Driving
 * the service with simulated GPS locations, it checks that a single location request follows two
 * starts and which speeds raise notification 4660 with a sound. The notification text names the
 * limit and its intent opens the speedometer. Without location permission nothing is requested,
 * and the speedometer screen shows each location's speed in km/h.
 */
package com.lansalia.farmoonplus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.activity.MainActivityTest;
import com.lansalia.farmoonplus.fragment.CameraAlarmSetting;
import com.lansalia.farmoonplus.fragment.SpeedometerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SpeedAlarmServiceTest {

    /**
     * Robolectric supplies the application each test runs in, so permissions and preferences set
     * on it belong to that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Speed is set in metres per second and stamped with the current time; km/h is this value ×
     * 3.6.
     */
    private static Location fix(float metresPerSecond) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed(metresPerSecond);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * The shortcut name is both extra key and value, the form MainActivity is started with to open
     * that screen.
     */
    private static MainActivity startWith(String shortcut) {
        StubServers.start();
        return MainActivityTest.start(new Intent().putExtra(shortcut, shortcut));
    }

    @Test
    public void alarmSettingStartsAndStopsTheServiceWithItsLimit() {
        MainActivity activity = startWith("CameraAlarmSetting");
        CameraAlarmSetting setting = activity.cameraAlarmSetting;
        ((TextView) setting.getView().findViewById(R.id.edt_speed)).setText("۹۰");
        ((CompoundButton) setting.getView().findViewById(R.id.switch_alarm)).setChecked(true);
        // Turning the switch on is expected to start SpeedAlarmService right away.
        assertEquals(SpeedAlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The typed "۹۰" in Persian digits is stored as the integer 90 under "Speed" in the
        // "SpeedService" preferences.
        assertEquals(90, app.getSharedPreferences("SpeedService", Context.MODE_PRIVATE).getInt("Speed", 0));

        ((CompoundButton) setting.getView().findViewById(R.id.switch_alarm)).setChecked(false);
        assertEquals(SpeedAlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void serviceAlarmsAtOrOverTheLimitOnEveryOtherFixAndTheNotificationOpensTheSpeedometer() {
        // Permission is granted before the service is created; without it no location request is
        // made, as the third test shows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Limit of 80 km/h, set before the service starts.
        app.getSharedPreferences("SpeedService", Context.MODE_PRIVATE).edit().putInt("Speed", 80).apply();
        List<ShadowMediaPlayer> sounds = new ArrayList<>();
        // Every media source reports a 1000 ms duration so players can be prepared, and each
        // created player is recorded to count sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        // started twice (the alarm setting starts it on each switch-on): one listener
        Robolectric.buildService(SpeedAlarmService.class).create().startCommand(0, 1).startCommand(0, 2);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        assertEquals(1, locations.getLocationRequests(LocationManager.GPS_PROVIDER).size());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // 54, 108, 112, 36 and 126 km/h: alarms at 108 and 126 only.
        float[] fixes = {15, 30, 31.1f, 10, 35};
        // Parallel to the speeds above: 15 × 3.6 = 54, 30 × 3.6 = 108, 31.1 × 3.6 ≈ 112, 10 × 3.6
        // = 36, 35 × 3.6 = 126; 112 is over the limit yet expects no alarm right after the one at
        // 108.
        boolean[] alarms = {false, true, false, false, true};
        for (int i = 0; i < fixes.length; i++) {
            // Cleared before each location, so a notification found afterwards was raised by that
            // location alone.
            notifications.cancelAll();
            locations.simulateLocation(fix(fixes[i]));
            // Location callbacks arrive on the main looper and only run once it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("fix " + i, alarms[i], shadowOf(notifications).getNotification(4660) != null);
        }
        // One player per alarm, two in all, with the latest still playing.
        assertEquals(2, sounds.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, sounds.get(1).getState());

        Notification notification = shadowOf(notifications).getNotification(4660);
        // The text is expected to carry the limit in Persian digits.
        assertTrue(shadowOf(notification).getContentText().toString().contains("۸۰"));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // The same extra form as startWith, so tapping the notification opens the speedometer
        // screen.
        assertEquals("SpeedometerFragment", opens.getStringExtra("SpeedometerFragment"));
    }

    @Test
    public void withoutLocationPermissionTheServiceListensToNothing() {
        // No permission is granted in this test.
        Robolectric.buildService(SpeedAlarmService.class).create().startCommand(0, 1);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void speedometerShowsEachFixInKilometresPerHour() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = startWith("SpeedometerFragment");
        SpeedometerFragment speedometer = activity.speedometerFragment;
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix(25));
        shadowOf(Looper.getMainLooper()).idle();
        // 25 m/s × 3.6 = 90 km/h, shown as "۹۰".
        assertEquals("۹۰", ((TextView) speedometer.getView().findViewById(R.id.txt_speed)).getText().toString());
    }
}
