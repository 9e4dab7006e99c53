/*
 * Dialog that mirrors three stored visibility flags in three switches and writes each toggle back.
 * onCreateView loads the layout and seeds each switch from SpManager in initViews. Only then does
 * it attach the listeners, so each later toggle makes one SpManager write followed by one call on
 * the hosting MainActivity. The dialog must be hosted by MainActivity, since each listener casts
 * getActivity() to it.
 */
package com.lansalia.farmoonplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.util.SpManager;

/**
 * Dialog with the three camera-map switches. Each change is saved, then the host tells the camera
 * view to update that layer.
 */
public class CameraSetting extends DialogFragment {

    private SwitchCompat switch_markers;
    private SwitchCompat switch_traffic;
    private SwitchCompat switch_odd_even;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_setting, container, false);
        initViews(view);
        setWidgetListeners();
        return view;
    }

    /**
     * Checked states are set here, before setWidgetListeners runs, so seeding the switches fires
     * no listener and writes or notifies nothing.
     */
    private void initViews(View view) {
        switch_markers = view.findViewById(R.id.switch_markers);
        switch_traffic = view.findViewById(R.id.switch_traffic);
        switch_odd_even = view.findViewById(R.id.switch_odd_even);
        switch_markers.setChecked(SpManager.isMarkersVisible(getActivity()));
        switch_traffic.setChecked(SpManager.isTrafficVisible(getActivity()));
        switch_odd_even.setChecked(SpManager.isOddEvenVisible(getActivity()));
    }

    private void setWidgetListeners() {
        // Each listener stores the value first and then calls the host, so anything the host reads
        // from SpManager during that call already sees the new state.
        switch_markers.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpManager.setMarkersVisible(getActivity(), isChecked);
            ((MainActivity) getActivity()).notifySpeedVisibility();
        });
        switch_traffic.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpManager.setTrafficVisible(getActivity(), isChecked);
            ((MainActivity) getActivity()).notifyTrafficVisibility();
        });
        switch_odd_even.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SpManager.setOddEvenVisible(getActivity(), isChecked);
            ((MainActivity) getActivity()).notifyOddEvenVisibility();
        });
    }
}
