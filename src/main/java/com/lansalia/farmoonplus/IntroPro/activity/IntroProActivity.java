/*
 * Runs the onboarding screen. Each step is a fragment added into the root container, and the
 * activity exposes the phone-login calls those fragments make. onCreate wires the step-indicator
 * views, obtains the UserManager and binds the shared progress dialog before it routes, so
 * fragments can use the dialog and the login calls at once. loginWithPhoneNumber and confirmOtp
 * each register the fragment's callback on the UserManager before starting the request. onDestroy
 * ends auto SMS reading through that same UserManager.
 */
package com.lansalia.farmoonplus.IntroPro.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lansalia.farmoonplus.IntroPro.fragment.IntroProPelakFragment;
import com.lansalia.farmoonplus.IntroPro.fragment.IntroProRegisterFragment;
import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.util.SpManager;
import com.lansalia.farmoonplus.util.Views.CustomDialog;

import ir.zenvadex.user.UserManager;
import ir.zenvadex.user.module.smsRetriever.OTPReceivedCallbackListener;

public class IntroProActivity extends AppCompatActivity {
    /**
     * view1 to view3 make up the step indicator; fragments call setTabBackground from their setup
     * to mark their own step as selected.
     */
    private View view1, view2, view3;
    public ConstraintLayout constraint_main;
    private UserManager userManager;
    private IntroProRegisterFragment introProRegisterFragment;
    private IntroProPelakFragment introProPelakFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_pro_activity);
        initViews();
        userManager = UserManager.getInstance(this);
        // This runs before any fragment is added, and the fragments later only call show and
        // dismiss on the shared instance.
        CustomDialog.getInstance().initArcDialog(this);
        // A user who finished the intro or is already logged in goes straight to MainActivity.
        // Everyone else starts at the phone-number step, unless a recreated activity got its step
        // back from the saved state.
        if (SpManager.isIntroCompleted(this) || SpManager.isLogin(this))
            openMainActivity();
        else if (savedInstanceState == null)
            openIntroRegisterFragment();

    }

    /**
     * Finishing this activity takes the intro off the back stack, so Back from MainActivity does
     * not return to it.
     */
    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        finish();
        startActivity(intent);
    }

    private void initViews() {
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        constraint_main = findViewById(R.id.constraint_main);
    }

    /**
     * Applies the drawables to view1, view2 and view3 in that order; each step passes the selected
     * shape at its own position, the phone step first and the OTP step second.
     */
    public void setTabBackground(Drawable drawable1, Drawable drawable2, Drawable drawable3, Drawable drawable4) {
        view1.setBackground(drawable1);
        view2.setBackground(drawable2);
        view3.setBackground(drawable3);
    }

    private void openIntroPelakFragment() {
        if (introProPelakFragment == null)
            introProPelakFragment = new IntroProPelakFragment();
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.enter, R.animator.exit,
                R.animator.enter, R.animator.exit).add(R.id.root, introProPelakFragment).commit();
    }

    /**
     * The phone step is added without a back stack entry, making it the base; the OTP step later
     * replaces it with an entry, so popping that entry brings this step back.
     */
    private void openIntroRegisterFragment() {
        if (introProRegisterFragment == null)
            introProRegisterFragment = new IntroProRegisterFragment();
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.enter, R.animator.exit,
                R.animator.enter, R.animator.exit).add(R.id.root, introProRegisterFragment).commit();

    }

    /**
     * The caller's send callback is set on the shared UserManager before sendOTP starts the
     * request, while the received-OTP listener travels with the request itself.
     */
    public void loginWithPhoneNumber(String phoneNumber, final UserManager.SendOTPCallbackListener sendOtpCallbackListener,
                                     final OTPReceivedCallbackListener otpReceivedCallbackListener) {
        userManager.setSendOTPCallbackListener(sendOtpCallbackListener);
        userManager.sendOTP(phoneNumber, this, otpReceivedCallbackListener);
    }

    /**
     * Registers the caller's confirm callback first and then submits the code, in the same order
     * as loginWithPhoneNumber.
     */
    public void confirmOtp(String otp, final UserManager.ConfirmOTPCallbackListener confirmOtpCallbackListener) {
        userManager.setConfirmOTPCallbackListener(confirmOtpCallbackListener);
        userManager.confirmOTP(otp);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreate reached getInstance.
        if (userManager != null) {
            userManager.finishAutoReadSms(this);
        }
    }
}
