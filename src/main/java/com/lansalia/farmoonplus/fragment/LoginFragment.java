package com.lansalia.farmoonplus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.IntroPro.activity.IntroProActivity;
import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;

/**
 * Asks the user to log in and opens the phone login. The login starts a new MainActivity when it
 * is done, so this one is closed.
 */
public class LoginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);
        ((MainActivity) getActivity()).checkCurrentFragment(this);
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.login));
        view.findViewById(R.id.btn_login).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), IntroProActivity.class));
            getActivity().finish();
        });
        return view;
    }
}
