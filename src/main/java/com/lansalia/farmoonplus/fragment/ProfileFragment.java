/*
 * Read-only account screen with a logout button. initViews fills three text views from SpManager:
 * the phone number in Persian digits, the plan, and the expiry time. The stored plan name is shown
 * only when the premium flag is set, and the free_plan string otherwise. logout ends the
 * UserManager session, resets each stored account field and clears the whole fragment back stack.
 */
package com.lansalia.farmoonplus.fragment;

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
import com.lansalia.farmoonplus.util.SpManager;

import ir.zenvadex.user.UserManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The logged-in user's phone number, plan and subscription expiry, and logout.
 */
public class ProfileFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        ((MainActivity) getActivity()).checkCurrentFragment(this);
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.nav_profile));
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        ((TextView) view.findViewById(R.id.txt_phone)).setText(BaseUtility.convertToPersianDigits(
                SpManager.getPhoneNumber(getActivity())));
        String plan = SpManager.isPremiumUser(getActivity()) ? SpManager.getPlan(getActivity())
                : getResources().getString(R.string.free_plan);
        ((TextView) view.findViewById(R.id.txt_plan)).setText(plan);
        // A stored expiry of 0 is shown as "-". Any other value is read as epoch milliseconds and
        // formatted yyyy/MM/dd with Locale.US, so the digits come out as ASCII, then converted to
        // Persian digits.
        long expiration = SpManager.getSubscriptionExpiration(getActivity());
        ((TextView) view.findViewById(R.id.txt_expiry)).setText(expiration == 0 ? "-"
                : BaseUtility.convertToPersianDigits(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date(expiration))));
        view.findViewById(R.id.btn_logout).setOnClickListener(v -> logout());
    }

    private void logout() {
        UserManager.getInstance(getActivity()).logout();
        SpManager.setIsLogin(getActivity(), false);
        SpManager.setIsPremiumUser(getActivity(), false);
        SpManager.setPlan(getActivity(), "");
        // Zero here matches the "-" case in initViews, so a logged-out profile shows no expiry.
        SpManager.setSubscriptionExpiration(getActivity(), 0);
        SpManager.setToken(getActivity(), "");
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, returning to the
        // host's root screen.
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
