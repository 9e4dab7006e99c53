/*
 * Bottom-sheet tab that registers with the host, shows the sheet, sets its title and routes three
 * buttons in onClick to new fragment instances. My penalties and toll debt open directly through
 * Utility.transactFragment. Negative points is the only one that goes through
 * Utility.openPremiumFragments.
 */
package com.lansalia.farmoonplus.fragment.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.fragment.GovahinameFragment;
import com.lansalia.farmoonplus.fragment.my_penalties.MyPenaltiesFragment;
import com.lansalia.farmoonplus.tool_pelak_new.TollPelakFragment;
import com.lansalia.farmoonplus.util.Utility;

/**
 * Penalties tab: my penalties, toll debt and negative points.
 */
public class BottomNavigationPenaltiesFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_navigation_penalties, container, false);
        ((MainActivity) getActivity()).checkCurrentFragment(this);
        ((MainActivity) getActivity()).showBottomSheetNavigation();
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.tab_penalties));
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.btn_my_penalties).setOnClickListener(this);
        view.findViewById(R.id.btn_toll_debt).setOnClickListener(this);
        view.findViewById(R.id.btn_negative_points).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tap builds a new fragment, so no state carries over from an earlier visit to that
        // screen; an id outside the three cases does nothing.
        switch (v.getId()) {
            case R.id.btn_my_penalties:
                // Unlike the car and driving tabs, no host-held instance is reused here, and
                // getActivity() is passed without a cast to MainActivity.
                Utility.transactFragment(new MyPenaltiesFragment(), getActivity());
                break;
            case R.id.btn_toll_debt:
                Utility.transactFragment(new TollPelakFragment(), getActivity());
                break;
            case R.id.btn_negative_points:
                Utility.openPremiumFragments(new GovahinameFragment(), getActivity());
                break;
        }
    }
}
