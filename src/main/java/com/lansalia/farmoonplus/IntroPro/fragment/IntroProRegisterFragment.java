/*
 * First onboarding step, where the user enters a mobile number, can open the terms, and can tick
 * an invite-code box. Tapping next checks the number, shows the shared progress dialog and asks
 * the host activity to send an OTP. On success, the number is saved and the confirmation step
 * replaces this one with a back stack entry, so its change-number link returns here. A code read
 * from SMS is pushed straight into the confirmation step's field. The terms dialog, the focus
 * analytics and the invite-code flag do not feed into the send flow.
 */
package com.lansalia.farmoonplus.IntroPro.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.codesgood.views.JustifiedTextView;
import com.lansalia.farmoonplus.IntroPro.activity.IntroProActivity;
import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.application.App;
import com.lansalia.farmoonplus.util.CustomToast;
import com.lansalia.farmoonplus.util.FontUtil;
import com.lansalia.farmoonplus.util.SpManager;
import com.lansalia.farmoonplus.util.Views.CustomDialog;
import com.lansalia.farmoonplus.util.Views.IranSansCheckBox;

import ir.zenvadex.user.UserManager;
import ir.zenvadex.user.module.smsRetriever.OTPReceivedCallbackListener;

public class IntroProRegisterFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher, View.OnFocusChangeListener {
    private TextView txt_terms;
    private EditText edt_phone_number;
    private Button btn_next;
    private boolean canGoNext;
    /**
     * Created once and reused across sends, so the SMS listener and the back stack entry refer to
     * the same confirmation fragment.
     */
    private IntroProConfirmOtpFragment introProConfirmOtpFragment;
    private IranSansCheckBox checkBoxInviteCode;
    private Dialog dialog = null;
    private Bundle bundle;
    /**
     * Captured in onCreateView and used for SpManager writes and for building the terms dialog.
     */
    private Context context;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_pro_register_fragment, container, false);
        context = getActivity();
        initViews(view);
        setWidgetListeners();
        return view;
    }

    /**
     * Also marks the first tab as selected on the host, which the cast assumes is
     * IntroProActivity.
     */
    private void initViews(View view) {
        txt_terms = view.findViewById(R.id.txt_terms);
        edt_phone_number = view.findViewById(R.id.edt_phone_number);
        btn_next = view.findViewById(R.id.btn_next);
        checkBoxInviteCode = view.findViewById(R.id.checkBoxInviteCode);
        ((IntroProActivity) getActivity()).setTabBackground(getResources().getDrawable(R.drawable.shape_intro_pro_tab_selected),
                getResources().getDrawable(R.drawable.shape_intro_pro_tab_deselected), getResources().getDrawable(R.drawable.shape_intro_pro_tab_deselected)
                , getResources().getDrawable(R.drawable.shape_intro_pro_tab_deselected));
    }

    private void setWidgetListeners() {
        txt_terms.setOnClickListener(this);
        edt_phone_number.addTextChangedListener(this);
        edt_phone_number.setOnFocusChangeListener(this);
        btn_next.setOnClickListener(this);
        checkBoxInviteCode.setOnCheckedChangeListener(this);

    }

    /**
     * A new Bundle is set on each call; username is fixed to sample, and phoneNumber is the
     * trimmed input, which the confirmation step reads in getData.
     */
    private void openIntroProConfirmOtpFragment() {
        bundle = new Bundle();
        if (introProConfirmOtpFragment == null)
            introProConfirmOtpFragment = new IntroProConfirmOtpFragment();
        bundle.putString("username", "sample");
        bundle.putString("phoneNumber", edt_phone_number.getText().toString().trim());
        SpManager.setPhoneNumber(context, edt_phone_number.getText().toString().trim());
        introProConfirmOtpFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.enter, R.animator.exit,
                R.animator.enter, R.animator.exit);
        // The back stack entry lets popBackStack in the confirmation step restore this fragment.
        fragmentTransaction.replace(R.id.root, introProConfirmOtpFragment).addToBackStack(null).commit();

    }

    /**
     * Both outcomes of the send callback dismiss the dialog that onClick showed; the timer
     * callbacks do nothing here.
     */
    private void sendOtp() {
        ((IntroProActivity) getActivity()).loginWithPhoneNumber(edt_phone_number.getText().toString().trim(), new UserManager.SendOTPCallbackListener() {
            @Override
            public void onSuccess() {
                CustomDialog.getInstance().dismiss();
                SpManager.setPhoneNumber(context, edt_phone_number.getText().toString().trim());
                openIntroProConfirmOtpFragment();

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                CustomToast.getInstance(getActivity()).showToast(errorMessage);
                CustomDialog.getInstance().dismiss();
            }

            @Override
            public void onTimerEnd() {

            }

            @Override
            public void onTimerTick(int i) {

            }
        }, new OTPReceivedCallbackListener() {
            @Override
            public void onReceived(String otp) {
                // Forwards a code read from SMS into the confirmation step's field, where it
                // enables the next button but is not submitted.
                introProConfirmOtpFragment.setOtpEditText(otp);
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_terms:
                showTermsDialog();
                break;
            case R.id.btn_next:
                // The input is checked in order, first for non-blank text and then for format; the
                // dialog is shown only when a request will actually be sent.
                if (canGoNext) {
                    if (isValidPhoneNumber(edt_phone_number.getText().toString().trim())) {
                        CustomDialog.getInstance().show();
                        sendOtp();
                    } else
                        CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.number_not_valid));
                } else
                    CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.fill_all_fields));
                break;
        }
    }

    /**
     * Accepts 10 or 11 characters that start with 09. Example: 09121234567 has 11 and passes,
     * 9121234567 fails on the prefix, and 091212345 has 9 and fails; digits are not checked.
     */
    private boolean isValidPhoneNumber(String phoneNumber) {
        return (phoneNumber.length() == 11 || phoneNumber.length() == 10) && phoneNumber.startsWith("09");
    }

    private void showTermsDialog() {
        // A new Dialog is built on each tap, and the transparent window background lets the
        // layout's own shape show.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alertdialog_terms);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((JustifiedTextView) dialog.findViewById(R.id.dialog_textView)).setText(getResources().getString(R.string.terms_services_op));
        ((JustifiedTextView) dialog.findViewById(R.id.dialog_textView)).setTypeface(FontUtil.getInstance(context).getRegularFont());
        // Cancelable, so Back closes it as well as the accept button.
        dialog.setCancelable(true);
        dialog.findViewById(R.id.btn_accept).setOnClickListener(view -> dialog.dismiss());
        dialog.show();

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Only non-blank input enables next; the format is checked on click.
        if (edt_phone_number.getText().toString().trim().length() > 0) {
            canGoNext = true;
            btn_next.setBackground(getResources().getDrawable(R.drawable.shape_btn_intro_pro));
        } else {
            canGoNext = false;
            btn_next.setBackground(getResources().getDrawable(R.drawable.shape_btn_intro_pro_deactive));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // The focus flag is not checked, so the event fires when focus both enters and leaves the
        // field, which logs one visit twice.
        switch (view.getId()) {
            case R.id.edt_phone_number:
                App.getInstance().sendEvent("on boarding", "شماره موبایل", "شماره موبایل");
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Stores the checkbox state on every change; nothing in this step reads it back.
        SpManager.setHaveInviteCode(context, b);
    }
}
