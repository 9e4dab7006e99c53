/*
 * Bottom-sheet tab that registers with the host, shows the sheet, sets its title and routes two
 * buttons. The driving test opens a new DrivingTestTakeQuizFragment through
 * Utility.openPremiumFragments, and the resources button asks the host to show its dialog.
 */
package com.lansalia.farmoonplus.fragment.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.driving_test.fragment.DrivingTestTakeQuizFragment;
import com.lansalia.farmoonplus.util.Utility;

/**
 * Rules tab: the driving test and the resources dialog.
 */
public class BottomNavigationRulesFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_navigation_rules, container, false);
        ((MainActivity) getActivity()).checkCurrentFragment(this);
        ((MainActivity) getActivity()).showBottomSheetNavigation();
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.tab_rules));
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        view.findViewById(R.id.btn_driving_test).setOnClickListener(this);
        view.findViewById(R.id.btn_resources).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // An id other than the two handled ones does nothing.
        switch (v.getId()) {
            case R.id.btn_driving_test:
                Utility.openPremiumFragments(new DrivingTestTakeQuizFragment(), getActivity());
                break;
            case R.id.btn_resources:
                ((MainActivity) getActivity()).showResourceDialog();
                break;
        }
    }
}
