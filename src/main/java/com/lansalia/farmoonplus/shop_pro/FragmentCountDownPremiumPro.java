/*
 * Computes the milliseconds left as the expiration argument minus the current time, clamped at
 * zero. The value is shown at once, then a CountDownTimer ticking each second re-renders it
 * through showTimeLeft, and onFinish shows zero. The fragment also registers itself through
 * checkCurrentFragment and sets the toolbar title. onDestroyView cancels the timer so ticks stop
 * once the view is gone.
 */
package com.lansalia.farmoonplus.shop_pro;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.util.BaseUtility;

/**
 * For a premium user: the time left until the subscription expires (argument
 * "subscriptionExpiration", epoch milliseconds), counting down each second.
 */
public class FragmentCountDownPremiumPro extends Fragment {

    private TextView txt_count_down;
    private CountDownTimer countDownTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_count_down_premium_pro, container, false);
        ((MainActivity) getActivity()).checkCurrentFragment(this);
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.shop));
        txt_count_down = view.findViewById(R.id.txt_count_down);
        // The arguments bundle must be set. An expiration already in the past gives 0, so the
        // timer finishes at once.
        long left = Math.max(0, getArguments().getLong("subscriptionExpiration") - System.currentTimeMillis());
        // Fills the text before the timer runs.
        showTimeLeft(left);
        countDownTimer = new CountDownTimer(left, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                showTimeLeft(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The last tick can land up to a second above zero, so the end is shown
                // explicitly.
                showTimeLeft(0);
            }
        }.start();
        return view;
    }

    private void showTimeLeft(long millis) {
        // Example: 90061000 ms is 90061 s, which is 1 day, 1 hour, 1 minute and 1 second. The four
        // numbers fill the time_left format, and then its digits become Persian digits.
        long seconds = millis / 1000;
        txt_count_down.setText(BaseUtility.convertToPersianDigits(String.format(
                getResources().getString(R.string.time_left), seconds / 86400, (seconds % 86400) / 3600,
                (seconds % 3600) / 60, seconds % 60)));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without cancel, ticks would keep writing to a text view whose view is destroyed.
        countDownTimer.cancel();
    }
}
