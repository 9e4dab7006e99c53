/*
 * Shows the stored parking coordinates, or the no_park_place text when the parked flag is off, and
 * hands them to MapSelectionUtility for navigation. SpManager stores the coordinates as strings.
 * The label joins them with an Arabic comma, while navigate parses them to doubles.
 */
package com.lansalia.farmoonplus.fragment.car_mode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.util.CustomToast;
import com.lansalia.farmoonplus.util.MapSelectionUtility;
import com.lansalia.farmoonplus.util.SpManager;

/**
 * The favourite place: the saved parking place, with navigation to it.
 */
public class FavoriteMapFragment extends Fragment {

    private TextView txt_park_place;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorite_map_fragment, container, false);
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.favorite_place));
        txt_park_place = view.findViewById(R.id.txt_park_place);
        view.findViewById(R.id.btn_navigate).setOnClickListener(v -> navigate());
        if (SpManager.isParked(getActivity()))
            txt_park_place.setText(SpManager.getLatitude(getActivity()) + "، " + SpManager.getLongitude(getActivity()));
        else
            txt_park_place.setText(getResources().getString(R.string.no_park_place));
        return view;
    }

    private void navigate() {
        if (SpManager.isParked(getActivity())) {
            // Double.parseDouble throws NumberFormatException if a stored coordinate is not
            // numeric, so the parked flag must be set only together with valid latitude and
            // longitude strings.
            MapSelectionUtility.showMapSelectionDialog(Double.parseDouble(SpManager.getLatitude(getActivity())),
                    Double.parseDouble(SpManager.getLongitude(getActivity())), getActivity());
        } else {
            // Same text as the label, so a tap with no stored place repeats it as a toast.
            CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.no_park_place));
        }
    }

    public void onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
