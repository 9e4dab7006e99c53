/*
 * Registers itself with MainActivity as the current fragment and sets the toolbar title. Its start
 * button replaces the container with a new DrivingTestQuizFragment, using the same enter and exit
 * animations and adding the change to the back stack so back can leave the quiz.
 */
package com.lansalia.farmoonplus.driving_test.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;

/**
 * Start screen of the driving test. The quiz is opened under the tag "DrivingTest", which
 * MainActivity's back handler looks for.
 */
public class DrivingTestTakeQuizFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.driving_test_take_quiz_fragment, container, false);
        ((MainActivity) getActivity()).checkCurrentFragment(this);
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.driving_test));
        // Each tap makes a new quiz fragment, so every start begins at the first question with a
        // score of zero.
        view.findViewById(R.id.btn_start).setOnClickListener(v ->
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.enter, R.animator.exit)
                        .replace(R.id.container, new DrivingTestQuizFragment(), "DrivingTest")
                        .addToBackStack(null).commit());
        return view;
    }
}
