package com.lansalia.farmoonplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.util.SpManager;

/**
 * The speed-camera view: three layers (camera markers, traffic, odd-even zone) whose visibility
 * follows the camera settings stored in SpManager. The setting dialog may notify it while it is
 * not shown; then there is nothing to update and the layers are set when the view is made.
 */
public class CameraFragment extends Fragment {

    private View layer_markers;
    private View layer_traffic;
    private View layer_odd_even;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_fragment, container, false);
        ((MainActivity) getActivity()).checkCurrentFragment(this);
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.speed_cameras));
        initViews(view);
        hideOrVisibleMarkers();
        trafficVisibility();
        oddEvenVisibility();
        return view;
    }

    private void initViews(View view) {
        layer_markers = view.findViewById(R.id.layer_markers);
        layer_traffic = view.findViewById(R.id.layer_traffic);
        layer_odd_even = view.findViewById(R.id.layer_odd_even);
    }

    public void hideOrVisibleMarkers() {
        if (layer_markers != null)
            layer_markers.setVisibility(SpManager.isMarkersVisible(getActivity()) ? View.VISIBLE : View.GONE);
    }

    public void trafficVisibility() {
        if (layer_traffic != null)
            layer_traffic.setVisibility(SpManager.isTrafficVisible(getActivity()) ? View.VISIBLE : View.GONE);
    }

    public void oddEvenVisibility() {
        if (layer_odd_even != null)
            layer_odd_even.setVisibility(SpManager.isOddEvenVisible(getActivity()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        layer_markers = null;
        layer_traffic = null;
        layer_odd_even = null;
    }
}
