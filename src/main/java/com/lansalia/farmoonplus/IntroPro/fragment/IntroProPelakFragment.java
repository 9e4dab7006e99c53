/*
 * Inflates the final intro page, has the host activity mark the third of its four tab indicators
 * as selected, and records in preferences that the intro is finished.
 */
package com.lansalia.farmoonplus.IntroPro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.IntroPro.activity.IntroProActivity;
import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.util.SpManager;

/**
 * Third and last step of the intro. Reaching it completes the intro, so the next launch goes
 * straight to MainActivity.
 */
public class IntroProPelakFragment extends Fragment {

    /**
     * The host must be IntroProActivity, or the cast below throws ClassCastException.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.intro_pro_pelak_fragment, container, false);
        ((IntroProActivity) getActivity()).setTabBackground(getResources().getDrawable(R.drawable.shape_intro_pro_tab_deselected),
                getResources().getDrawable(R.drawable.shape_intro_pro_tab_deselected), getResources().getDrawable(R.drawable.shape_intro_pro_tab_selected),
                getResources().getDrawable(R.drawable.shape_intro_pro_tab_deselected));
        // This runs each time the view is created, so the flag is written again whenever the page
        // is rebuilt.
        SpManager.setIntroCompleted(getActivity(), true);
        return view;
    }
}
