/*
 * Fills the speed field and the switch from the SpeedService preferences, defaulting to 120 and
 * off. Only the switch writes back. Turning it on saves the parsed limit with Alarm set to true
 * and starts SpeedAlarmService; turning it off saves Alarm as false and stops the service. Editing
 * the number while the switch is on saves nothing until the switch is turned off and on again.
 */
package com.lansalia.farmoonplus.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.service.SpeedAlarmService;
import com.lansalia.farmoonplus.util.BaseUtility;

/**
 * Speed alarm setting, shown as a dialog (toolbar menu) or as a screen (shortcut). The limit and
 * the on/off state are saved in the "SpeedService" preferences that SpeedAlarmService reads;
 * switching on starts the service, switching off stops it.
 */
public class CameraAlarmSetting extends DialogFragment {

    /**
     * Used both when no limit is saved and when the field does not parse.
     */
    private static final int DEFAULT_SPEED = 120;
    private EditText edt_speed;
    private SwitchCompat switch_alarm;
    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_alarm_setting, container, false);
        sharedPreferences = getActivity().getSharedPreferences("SpeedService", Context.MODE_PRIVATE);
        initViews(view);
        setWidgetListeners();
        return view;
    }

    private void initViews(View view) {
        edt_speed = view.findViewById(R.id.edt_speed);
        switch_alarm = view.findViewById(R.id.switch_alarm);
        edt_speed.setText(String.valueOf(sharedPreferences.getInt("Speed", DEFAULT_SPEED)));
        // This runs before setWidgetListeners, so restoring the saved state neither starts nor
        // stops the service.
        switch_alarm.setChecked(sharedPreferences.getBoolean("Alarm", false));
    }

    private void setWidgetListeners() {
        switch_alarm.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Intent service = new Intent(getActivity(), SpeedAlarmService.class);
            if (isChecked) {
                // The limit is saved in the same apply as the on flag, before the service starts.
                sharedPreferences.edit().putInt("Speed", getSpeed()).putBoolean("Alarm", true).apply();
                getActivity().startService(service);
            } else {
                // Only the flag changes, so the last limit is kept and shown next time.
                sharedPreferences.edit().putBoolean("Alarm", false).apply();
                getActivity().stopService(service);
            }
        });
    }

    private int getSpeed() {
        try {
            // A field of 90 saves 90. An empty, non-numeric or too-large entry throws
            // NumberFormatException and falls back to 120.
            return Integer.parseInt(BaseUtility.convertToEnglishDigits(edt_speed.getText().toString().trim()));
        } catch (NumberFormatException e) {
            return DEFAULT_SPEED;
        }
    }
}
