/*
 * Bottom-sheet tab. onCreateView tells the host which fragment is current, shows the bottom sheet
 * and sets the tab title. onClick routes each of three buttons: car price and car mode go through
 * Utility.openPremiumFragments, while the speedometer goes through Utility.transactFragment
 * without that gate.
 */
package com.lansalia.farmoonplus.fragment.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.fragment.HamrahmechanicFragment;
import com.lansalia.farmoonplus.util.Utility;

/**
 * Car tab: car price, car mode and speedometer. Car mode is premium, as its shortcut is.
 */
public class BottomNavigationCarFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_navigation_car, container, false);
        ((MainActivity) getActivity()).checkCurrentFragment(this);
        ((MainActivity) getActivity()).showBottomSheetNavigation();
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.tab_car));
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.btn_car_price).setOnClickListener(this);
        view.findViewById(R.id.btn_car_mode).setOnClickListener(this);
        view.findViewById(R.id.btn_speedometer).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = (MainActivity) getActivity();
        // An id outside the three cases falls through and does nothing.
        switch (v.getId()) {
            case R.id.btn_car_price:
                // A new price page is built on each tap, while car mode and the speedometer reuse
                // the instances the host keeps in its fields.
                Utility.openPremiumFragments(new HamrahmechanicFragment(), mainActivity);
                break;
            case R.id.btn_car_mode:
                Utility.openPremiumFragments(mainActivity.carModeFragment, mainActivity);
                break;
            case R.id.btn_speedometer:
                Utility.transactFragment(mainActivity.speedometerFragment, mainActivity);
                break;
        }
    }
}
