/*
 * When the view is created, loads every question from MainActivity's drivingTestDatabase and
 * resets the position and score. Each tap on one of the four answer buttons scores a point when
 * that button matches correctAnswer, then moves to the next question. After the last question it
 * replaces itself with DrivingTestResultFragment, passing the score and the total as arguments.
 */
package com.lansalia.farmoonplus.driving_test.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.driving_test.DrivingTest;
import com.lansalia.farmoonplus.util.BaseUtility;

import java.util.List;

/**
 * Asks the questions of the host's driving-test database one by one; after the last one the
 * result screen opens (tag "TestResultFragment") with the number of right answers.
 */
public class DrivingTestQuizFragment extends Fragment implements View.OnClickListener {

    private TextView txt_question;
    private TextView txt_progress;
    private Button[] answerButtons;
    private List<DrivingTest> tests;
    /**
     * current indexes tests; score counts right answers so far.
     */
    private int current = 0;
    private int score = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.driving_test_quiz_fragment, container, false);
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.driving_test));
        initViews(view);
        tests = ((MainActivity) getActivity()).drivingTestDatabase.getDrivingTestDAO().getAllTests();
        // Both are reset because the fields keep their old values when the view is recreated from
        // the back stack.
        current = 0;
        score = 0;
        showQuestion();
        return view;
    }

    private void initViews(View view) {
        txt_question = view.findViewById(R.id.txt_question);
        txt_progress = view.findViewById(R.id.txt_progress);
        answerButtons = new Button[]{view.findViewById(R.id.btn_answer1), view.findViewById(R.id.btn_answer2),
                view.findViewById(R.id.btn_answer3), view.findViewById(R.id.btn_answer4)};
        for (Button button : answerButtons)
            button.setOnClickListener(this);
    }

    private void showQuestion() {
        // This needs at least one question, since get(0) is called on the first show.
        DrivingTest test = tests.get(current);
        // For example, the third of 20 questions shows 3 / 20 in Persian digits.
        txt_progress.setText(BaseUtility.convertToPersianDigits((current + 1) + " / " + tests.size()));
        txt_question.setText(test.question);
        answerButtons[0].setText(test.answer1);
        answerButtons[1].setText(test.answer2);
        answerButtons[2].setText(test.answer3);
        answerButtons[3].setText(test.answer4);
    }

    @Override
    public void onClick(View v) {
        // Button i stands for answer i + 1: tapping the second button (i = 1) scores only when
        // correctAnswer is 2. A wrong tap scores nothing.
        for (int i = 0; i < answerButtons.length; i++) {
            if (answerButtons[i] == v && tests.get(current).correctAnswer == i + 1)
                score++;
        }
        // The quiz advances on every tap, right or wrong.
        current++;
        if (current < tests.size()) {
            showQuestion();
        } else {
            openResult();
        }
    }

    private void openResult() {
        DrivingTestResultFragment resultFragment = new DrivingTestResultFragment();
        Bundle bundle = new Bundle();
        // These keys are the ones DrivingTestResultFragment reads.
        bundle.putInt("score", score);
        bundle.putInt("total", tests.size());
        resultFragment.setArguments(bundle);
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.enter, R.animator.exit)
                .replace(R.id.container, resultFragment, "TestResultFragment").addToBackStack(null).commit();
    }

    /**
     * Back leaves the test and returns home.
     */
    public void onBackPressed() {
        // Popping with a null name and INCLUSIVE clears the whole back stack, which removes the
        // start screen along with the quiz.
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
