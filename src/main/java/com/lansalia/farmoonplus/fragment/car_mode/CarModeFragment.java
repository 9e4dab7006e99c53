/*
 * Car-mode screen tied to a stored flag and two host-held screens. onResume sets the in-car flag
 * in SpManager and onPause clears it. The flag is therefore true only while this screen is in the
 * foreground, and it is cleared again when one of its own favourite screens replaces it. onClick
 * passes the host's favoriteMapFragment or favoriteContactFragment instance to openFragment.
 */
package com.lansalia.farmoonplus.fragment.car_mode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.util.SpManager;

/**
 * Car mode: the in-car flag is set while this screen is shown. It opens the host's two favourite
 * screens under the tags MainActivity's back handler looks for.
 */
public class CarModeFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.car_mode_fragment, container, false);
        ((MainActivity) getActivity()).checkCurrentFragment(this);
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.car_mode));
        view.findViewById(R.id.btn_favorite_map).setOnClickListener(this);
        view.findViewById(R.id.btn_favorite_contact).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so returning from a favourite screen turns the flag back on.
        SpManager.setInCarMode(getActivity(), true);
    }

    @Override
    public void onPause() {
        super.onPause();
        SpManager.setInCarMode(getActivity(), false);
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = (MainActivity) getActivity();
        switch (v.getId()) {
            case R.id.btn_favorite_map:
                openFragment(mainActivity.favoriteMapFragment, "FAVORITE_MAP");
                break;
            case R.id.btn_favorite_contact:
                openFragment(mainActivity.favoriteContactFragment, "FAVORITE_CONTACT");
                break;
        }
    }

    private void openFragment(Fragment fragment, String tag) {
        // replace swaps the container's content and addToBackStack records the swap, so a pop
        // restores this screen; the last two animators play on that pop.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.enter, R.animator.exit)
                .replace(R.id.container, fragment, tag).addToBackStack(null).commit();
    }
}
