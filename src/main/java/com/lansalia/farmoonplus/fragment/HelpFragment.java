package com.lansalia.farmoonplus.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

/**
 * Shows the help image given in the "ImageResource" argument over the screen; a tap closes it.
 */
public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        image.setImageResource(getArguments().getInt("ImageResource"));
        image.setBackgroundColor(Color.WHITE);
        image.setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
        return image;
    }
}
