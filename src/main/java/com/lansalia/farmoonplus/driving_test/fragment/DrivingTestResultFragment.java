/*
 * Reads "score" and "total" from its arguments, formats them into the test_score string and shows
 * the result with Persian digits. Back clears the whole fragment back stack, as the quiz does, so
 * it never returns to the finished quiz.
 */
package com.lansalia.farmoonplus.driving_test.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.util.BaseUtility;

/**
 * The driving-test score: right answers out of all questions.
 */
public class DrivingTestResultFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.driving_test_result_fragment, container, false);
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.test_result));
        TextView txt_score = view.findViewById(R.id.txt_score);
        // Formatting happens before the digit conversion, so the %d output is converted too. For
        // example, 17 and 20 both appear in Persian digits. This requires the arguments that
        // openResult sets.
        txt_score.setText(BaseUtility.convertToPersianDigits(String.format(getResources().getString(R.string.test_score),
                getArguments().getInt("score"), getArguments().getInt("total"))));
        return view;
    }

    /**
     * Back returns home.
     */
    public void onBackPressed() {
        // A null name with INCLUSIVE pops every back-stack entry.
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
