/*
 * Drives the driving-test quiz end to end through MainActivity under Robolectric. The rules tab
 * leads to the quiz entry screen, and start opens the quiz. Four answer clicks then lead to a
 * result screen whose score is written in Persian digits. Back navigation is checked from the
 * result screen and again mid-quiz, and both times it must land on the home fragment. The stub
 * servers are started and premium is bought before the quiz is opened.
 */
package com.lansalia.farmoonplus.driving_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.activity.MainActivityTest;
import com.lansalia.farmoonplus.driving_test.fragment.DrivingTestQuizFragment;
import com.lansalia.farmoonplus.driving_test.fragment.DrivingTestResultFragment;
import com.lansalia.farmoonplus.fragment.KhalafiFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Screens;
import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
public class DrivingTestQuizFragmentTest {

    private MainActivity activity;

    /**
     * Asks MainActivityTest for the fragment on screen. Callers fetch it again after each click
     * because every navigation step replaces the displayed fragment.
     */
    private Fragment shown() {
        return MainActivityTest.shown(activity);
    }

    /**
     * The order of steps matters. btn_driving_test exists only after the rules tab is selected,
     * and btn_start is looked up on the fragment that the previous click put in its place.
     */
    private Fragment startQuiz() {
        activity.bottomNavigationView.setSelectedItemId(R.id.navigation_rules);
        shown().getView().findViewById(R.id.btn_driving_test).performClick();
        shown().getView().findViewById(R.id.btn_start).performClick();
        return shown();
    }

    @Test
    public void quizAsksTheStoredQuestionsScoresThemAndBackReturnsHome() throws Exception {
        StubServers.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.buyPremium(activity);

        Fragment quiz = startQuiz();
        assertTrue(quiz instanceof DrivingTestQuizFragment);
        assertEquals("حداکثر سرعت مجاز در معابر شهری چند کیلومتر بر ساعت است؟",
                ((TextView) quiz.getView().findViewById(R.id.txt_question)).getText().toString());
        // Right, right, wrong, right.
        int[] answers = {R.id.btn_answer2, R.id.btn_answer2, R.id.btn_answer1, R.id.btn_answer2};
        // Each click answers the current question and moves on to the next one. After the fourth
        // click the quiz gives way to the result fragment, which counts three right answers.
        for (int answer : answers)
            quiz.getView().findViewById(answer).performClick();
        Fragment result = shown();
        assertTrue(result instanceof DrivingTestResultFragment);
        assertEquals("۳ پاسخ درست از ۴ پرسش", ((TextView) result.getView().findViewById(R.id.txt_score)).getText().toString());

        // Back from the result skips the quiz and lands on the home fragment. The quiz is then
        // started again so that back from a question is checked too.
        activity.onBackPressed();
        assertTrue(shown() instanceof KhalafiFragment);
        assertTrue(startQuiz() instanceof DrivingTestQuizFragment);
        activity.onBackPressed();
        assertTrue(shown() instanceof KhalafiFragment);
    }
}
