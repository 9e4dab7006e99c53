/*
 * Reads the typed code, converts its digits with BaseUtility.convertToEnglishDigits, and sends it
 * with the saved phone number through ParseQueryManager.setRedeemCode. An empty code stops with a
 * toast before any call is made. On success a toast shows and the dialog closes; on error it stays
 * open with a failure toast, so the user can try again.
 */
package com.lansalia.farmoonplus.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.parse.IFunctionParse;
import com.lansalia.farmoonplus.parse.ParseQueryManager;
import com.lansalia.farmoonplus.util.BaseUtility;
import com.lansalia.farmoonplus.util.CustomToast;
import com.lansalia.farmoonplus.util.SpManager;

/**
 * Takes a friend's invite code and records it through the Parse cloud function.
 */
public class AddVairalitycodeDialog extends DialogFragment {

    private EditText edt_code;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_vairality_code_dialog, container, false);
        edt_code = view.findViewById(R.id.edt_code);
        view.findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
        return view;
    }

    private void submit() {
        // Trimming comes first, so an entry of only spaces counts as empty below.
        String code = BaseUtility.convertToEnglishDigits(edt_code.getText().toString().trim());
        if (code.isEmpty()) {
            CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.fill_all_fields));
            return;
        }
        // The phone number is read from SpManager at submit time, and the callbacks run when the
        // cloud call answers.
        ParseQueryManager.setRedeemCode(SpManager.getPhoneNumber(getActivity()), code, new IFunctionParse() {
            @Override
            public void done(Object response) {
                CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.invite_code_saved));
                dismiss();
            }

            @Override
            public void error(Exception e) {
                CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.invite_code_failed));
            }
        });
    }
}
