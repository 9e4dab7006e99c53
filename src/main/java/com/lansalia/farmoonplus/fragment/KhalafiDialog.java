/*
 * Error dialog whose message is the khalafi_dialog_message string formatted with the
 * "EditKhalafiText" argument; its one button just dismisses it.
 */
package com.lansalia.farmoonplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lansalia.farmoonplus.R;

/**
 * Tells that the inquiry failed for the barcode in the "EditKhalafiText" argument.
 */
public class KhalafiDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The caller must set an arguments bundle; without one getArguments() returns null and
        // view creation fails on the getString call.
        View view = inflater.inflate(R.layout.khalafi_dialog, container, false);
        ((TextView) view.findViewById(R.id.dialog_textView)).setText(
                getString(R.string.khalafi_dialog_message, getArguments().getString("EditKhalafiText")));
        ((Button) view.findViewById(R.id.btn_yes)).setOnClickListener(v -> dismiss());
        return view;
    }
}
