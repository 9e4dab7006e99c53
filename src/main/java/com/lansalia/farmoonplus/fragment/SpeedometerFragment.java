/*
 * Live speed readout fed by the GPS provider. Updates are registered in onResume when fine
 * location is granted and removed in onPause, so they run only while the screen is in the
 * foreground. Without the permission, onResume requests it and onRequestPermissionsResult
 * registers once it is granted. Each fix passed to onLocationChanged is converted to whole km/h
 * and written to txt_speed in Persian digits.
 */
package com.lansalia.farmoonplus.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.util.BaseUtility;

/**
 * Shows the speed of each GPS fix in km/h while the screen is shown. Without the location
 * permission it asks for it and starts once granted.
 */
public class SpeedometerFragment extends Fragment implements LocationListener {

    /**
     * Request code matched in onRequestPermissionsResult to tell this fragment's permission
     * request from any other.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 3;
    private TextView txt_speed;
    private LocationManager locationManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.speedometer_fragment, container, false);
        ((MainActivity) getActivity()).checkCurrentFragment(this);
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.speedometer));
        txt_speed = view.findViewById(R.id.txt_speed);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // A minimum time and distance of 0 ask for every fix the provider produces.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume or onRequestPermissionsResult, so no fix reaches
        // txt_speed after the screen is paused.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The isResumed check keeps a late grant from registering while paused; in that case
        // onResume checks the permission again and registers then. Only the first result is read,
        // since just one permission is requested.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && isResumed()) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
    }

    /**
     * Math.round on the double product gives a whole number: 12.5 m/s becomes 45 km/h, and 4.2 m/s
     * gives 15.12, shown as 15.
     */
    @Override
    public void onLocationChanged(Location location) {
        // getSpeed is in m/s; x3.6 gives km/h.
        txt_speed.setText(BaseUtility.convertToPersianDigits(String.valueOf(Math.round(location.getSpeed() * 3.6))));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
