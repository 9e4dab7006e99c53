/*
 * Background service that raises a speed alarm from GPS readings. onStartCommand opens the
 * "SpeedService" preferences and initLocation registers a listener for every GPS fix. Each fix's
 * speed is turned into km/h and compared with the stored limit. Crossing it posts a notification
 * that opens MainActivity and calls audioPlayer, which plays a sound at full music volume and puts
 * the old volume back when the sound ends. onDestroy unregisters the listener and stops a sound
 * that is still playing.
 */
package com.lansalia.farmoonplus.service;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;

/**
 * Listens to GPS fixes while running and, at or over the stored speed limit, posts a speed
 * notification and plays the alarm sound.
 */
public class SpeedAlarmService extends Service {

    /**
     * Player of the latest alarm; each audioPlayer call creates a new one and overwrites this
     * field.
     */
    MediaPlayer mp;
    LocationManager locationManager;
    LocationListener locationListener;
    /**
     * True only right after a fix that raised the alarm; the next fix clears it.
     */
    private boolean flag;
    private SharedPreferences sharedPreferences;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // "Speed" from this file is the limit each fix is compared with and fills the notification
        // text, defaulting to 120.
        sharedPreferences = getSharedPreferences( "SpeedService", MODE_PRIVATE);
        initLocation();
        // If the system kills the service, it recreates it and calls onStartCommand again, which
        // replaces the listener.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        this.stopSelf();
        sharedPreferences = null;
        Log.d("SpeedAlarmService", "destoy");
        // Relies on onStartCommand having already set locationManager and locationListener.
        locationManager.removeUpdates(locationListener);
        if (mp != null && mp.isPlaying())
            mp.stop();
        super.onDestroy();
    }

    public void audioPlayer() {
        final AudioManager mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The current music volume is read before it is raised so the completion listener can
        // restore it.
        final int originalVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Raises music to its maximum; flag 0 shows no volume UI.
        mAudioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                0);
        mp = MediaPlayer.create(this, R.raw.ind);
        mp.start();
        try {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Runs when the sound finishes and restores the volume captured before
                    // playback.
                    mAudioManager.setStreamVolume(
                            AudioManager.STREAM_MUSIC,
                            originalVolume,
                            0);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    private void showNotification() {
        Log.e("SpeedAlarmService", "show notif speed");
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // The extra uses "SpeedometerFragment" as both key and value for MainActivity to read.
        intent.putExtra("SpeedometerFragment", "SpeedometerFragment");
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                0,
                intent,
                0
        );
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this);
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.alarm_speed);
        // The body text is R.string.alarmSpeedAlert filled with the stored limit, default 120, the
        // same value the fix is compared with.
        Notification notification = builder
                .setContentTitle(getResources().getString(R.string.alarmSpeed))
                .setContentText(getResources().getString(R.string.alarmSpeedAlert, sharedPreferences.getInt("Speed", 120))).setSmallIcon(getNotificationIcon()).setLargeIcon(icon)
                .setContentIntent(resultPendingIntent)
                .setColor(Color.parseColor("#4B8A08"))
                .setPriority(Notification.PRIORITY_DEFAULT).build();
        // A fixed id means each new alarm replaces the earlier notification instead of adding
        // another.
        NotificationManagerCompat.from(this).notify(4660, notification);
    }

    private int getNotificationIcon() {
        // Lollipop and later get ic_alarm_service as the small icon; older versions get
        // alarm_speed.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_alarm_service : R.drawable.alarm_speed;
    }

    private void initLocation() {
        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        // A further start replaces the listener of the one before.
        if (locationListener != null)
            locationManager.removeUpdates(locationListener);

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // getSpeed is in metres per second; times 3.6 gives km/h, so 33.4 m/s gives
                // 120.24, rounded to 120, which reaches the default limit of 120.
                long speed_new = Math.round(location.getSpeed() * 3.6);
                // flag flips on every fix, so at or over the limit the alarm is raised on every
                // other fix.
                if (speed_new >= sharedPreferences.getInt("Speed", 120) && !flag) {
                    showNotification();
                    audioPlayer();
                    Log.d("SpeedAlarmService", "showNotification");
                    flag = true;
                } else {
                    flag = false;
                }
            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {
            }

            @Override
            public void onProviderEnabled(String s) {
            }

            @Override
            public void onProviderDisabled(String s) {
            }
        };
        // Without fine or coarse location permission it returns here, the listener is never
        // registered and no fix arrives.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Zero minimum time and distance deliver every fix the GPS provider produces.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

    }

}
