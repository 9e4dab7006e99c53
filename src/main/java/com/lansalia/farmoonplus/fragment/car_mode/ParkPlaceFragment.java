/*
 * Shows a screen with one save button that, when tapped, stores a parking place. The place is the
 * most recent last-known fix among the enabled location providers. Its latitude and longitude are
 * stored as strings, together with a parked flag, through SpManager, and then the screen closes.
 * If no provider has a fix, only a toast is shown and nothing is stored.
 */
package com.lansalia.farmoonplus.fragment.car_mode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.util.CustomToast;
import com.lansalia.farmoonplus.util.SpManager;

/**
 * Saves the current location as the parking place. KhalafiFragment opens it only once location
 * permission is granted.
 */
public class ParkPlaceFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.park_place_fragment, container, false);
        ((MainActivity) getActivity()).setToolbarText(getString(R.string.park_place));
        view.findViewById(R.id.btn_save_park).setOnClickListener(v -> savePark());
        return view;
    }

    /**
     * The newest fix of the GPS and network providers is the parking place.
     */
    @SuppressLint("MissingPermission")
    private void savePark() {
        LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        // getProviders(true) lists only enabled providers, and getLastKnownLocation asks for no
        // new fix, so the chosen fix may be old. The newest time wins: a fix at 1000 ms is
        // replaced by one at 1500 ms.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime()))
                best = location;
        }
        // Reached when no provider is enabled or every one returned null.
        if (best == null) {
            CustomToast.getInstance(getActivity()).showToast(getString(R.string.location_unavailable));
            return;
        }
        SpManager.setLatitude(getActivity(), String.valueOf(best.getLatitude()));
        SpManager.setLongitude(getActivity(), String.valueOf(best.getLongitude()));
        SpManager.setIsParked(getActivity(), true);
        CustomToast.getInstance(getActivity()).showToast(getString(R.string.park_saved));
        // Popping the back stack after saving returns to the screen that opened this one.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
