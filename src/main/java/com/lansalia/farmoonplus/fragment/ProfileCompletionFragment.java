/*
 * Form with two text fields that must be filled before the forum opens. save trims both inputs and
 * stops with a toast when either is empty. Otherwise it pops the top back-stack entry and starts
 * ForumActivity through its companion helper.
 */
package com.lansalia.farmoonplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.util.CustomToast;
import com.lansalia.forum.model.UserModel;
import com.lansalia.forum.ui.activity.ForumActivity;

/**
 * Asks for the nickname and username the forum needs, saves them in the forum's user and opens
 * the forum.
 */
public class ProfileCompletionFragment extends Fragment {

    private EditText edt_nickname;
    private EditText edt_username;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_completion_fragment, container, false);
        ((MainActivity) getActivity()).checkCurrentFragment(this);
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.forum));
        edt_nickname = view.findViewById(R.id.edt_nickname);
        edt_username = view.findViewById(R.id.edt_username);
        view.findViewById(R.id.btn_save).setOnClickListener(v -> save());
        return view;
    }

    private void save() {
        // Trimming first means input made only of spaces counts as empty: "  " becomes "" and
        // triggers the toast.
        String nickName = edt_nickname.getText().toString().trim();
        String userName = edt_username.getText().toString().trim();
        if (nickName.isEmpty() || userName.isEmpty()) {
            CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.fill_all_fields));
            return;
        }
        UserModel userModel = new UserModel();
        userModel.setNickName(nickName);
        userModel.setUserName(userName);
        // The back stack is popped before the forum starts, so on return the host shows the screen
        // beneath this form instead of the form again.
        getActivity().getSupportFragmentManager().popBackStack();
        ForumActivity.Companion.startForum(getActivity(), null);
    }
}
