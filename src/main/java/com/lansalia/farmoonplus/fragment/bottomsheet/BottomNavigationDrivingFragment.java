/*
 * Bottom-sheet tab that registers with the host, shows the sheet, sets its title and routes three
 * buttons in onClick. Cameras open through Utility.openPremiumFragments and the speedometer
 * through Utility.transactFragment. The alarm setting opens as a dialog instead of a screen.
 */
package com.lansalia.farmoonplus.fragment.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.fragment.CameraAlarmSetting;
import com.lansalia.farmoonplus.util.Utility;

/**
 * Driving tab: speed cameras (premium, as its shortcut is), speedometer and the speed alarm
 * setting. The host's camera fragment is opened, since the camera settings notify that one.
 */
public class BottomNavigationDrivingFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_navigation_driving, container, false);
        ((MainActivity) getActivity()).checkCurrentFragment(this);
        ((MainActivity) getActivity()).showBottomSheetNavigation();
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.tab_driving));
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.btn_cameras).setOnClickListener(this);
        view.findViewById(R.id.btn_speedometer).setOnClickListener(this);
        view.findViewById(R.id.btn_alarm_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = (MainActivity) getActivity();
        switch (v.getId()) {
            case R.id.btn_cameras:
                // The host's own cameraFragment instance is passed instead of a new one, so the
                // screen opened is the one the host keeps a reference to.
                Utility.openPremiumFragments(mainActivity.cameraFragment, mainActivity);
                break;
            case R.id.btn_speedometer:
                // The same speedometerFragment instance the car tab opens, so both tabs lead to
                // one shared screen.
                Utility.transactFragment(mainActivity.speedometerFragment, mainActivity);
                break;
            case R.id.btn_alarm_setting:
                // A new CameraAlarmSetting is shown on the activity's fragment manager under the
                // tag "Camera Alarm Setting", so it belongs to the activity and not to this tab's
                // child fragments.
                new CameraAlarmSetting().show(mainActivity.getSupportFragmentManager(), "Camera Alarm Setting");
                break;
        }
    }
}
