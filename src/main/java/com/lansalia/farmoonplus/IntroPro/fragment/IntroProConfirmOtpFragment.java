/*
 * Second onboarding step, where the user types or receives the one-time code and submits it.
 * Submitting first fetches the Firebase messaging token and then asks the host activity to confirm
 * the code. On success, the returned user token, the messaging token and the phone number are
 * posted to a login web service, and its HTTP status decides the outcome. A 200 marks the user
 * logged in, saves the phone number and the parsed token, links the Parse installation and user,
 * and opens MainActivity. The progress dialog is dismissed when the token fetch or confirmation
 * fails, and when the service answers while the fragment is still added.
 */
package com.lansalia.farmoonplus.IntroPro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.iid.FirebaseInstanceId;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.lansalia.farmoonplus.IntroPro.activity.IntroProActivity;
import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.application.App;
import com.lansalia.farmoonplus.connection.LeaderBoardOkHttpConnection;
import com.lansalia.farmoonplus.fragment.ProfileCompletionFragment;
import com.lansalia.farmoonplus.interfaces.IAsyncConnection;
import com.lansalia.farmoonplus.util.CustomToast;
import com.lansalia.farmoonplus.util.FireBaseUtility;
import com.lansalia.farmoonplus.util.JSONParser;
import com.lansalia.farmoonplus.util.SpManager;
import com.lansalia.farmoonplus.util.Views.CustomDialog;

import org.json.JSONObject;

import ir.zenvadex.user.UserManager;
import ir.zenvadex.user.domain.model.UserInfo;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class IntroProConfirmOtpFragment extends Fragment implements View.OnClickListener, TextWatcher {
    private TextView txt_sent_code, txt_change_number;
    private EditText edt_otp;
    private Button btn_next;
    /**
     * Tracks whether the code field holds non-blank text; onTextChanged keeps it current and
     * onClick reads it.
     */
    private boolean canGoNext;
    private ProfileCompletionFragment profileCompletionFragment;
    /**
     * phoneNumber and userName come from the arguments set by the phone step; both go into the
     * login body, and phoneNumber is saved on success.
     */
    private String phoneNumber;
    private String userName;

    public IntroProConfirmOtpFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_pro_confirm_otp_fragment, container, false);
        initViews(view);
        setWidgetListeners();
        getData();
        return view;
    }

    private void initViews(View view) {
        txt_sent_code = view.findViewById(R.id.txt_sent_code);
        edt_otp = view.findViewById(R.id.edt_otp);
        btn_next = view.findViewById(R.id.btn_next);
        txt_change_number = view.findViewById(R.id.txt_change_number);
    }

    /**
     * Also marks the second tab as selected on the host, which the cast assumes is
     * IntroProActivity.
     */
    private void setWidgetListeners() {
        btn_next.setOnClickListener(this);
        txt_change_number.setOnClickListener(this);
        edt_otp.addTextChangedListener(this);
        ((IntroProActivity) getActivity()).setTabBackground(getResources().getDrawable(R.drawable.shape_intro_pro_tab_deselected),
                getResources().getDrawable(R.drawable.shape_intro_pro_tab_selected),getResources().getDrawable(R.drawable.shape_intro_pro_tab_deselected),
                getResources().getDrawable(R.drawable.shape_intro_pro_tab_deselected));
    }

    /**
     * Used by the phone step's SMS listener. Setting the text fires onTextChanged, which enables
     * the next button, but the code is not submitted until the user taps next.
     */
    public void setOtpEditText(String otp) {
        edt_otp.setText(otp);
    }

    private Bundle bundle() {
        Bundle bundle=new Bundle();
        bundle.putString("IsIntro","IsIntro");
        return bundle;
    }
    /**
     * The phone step always sets these arguments before showing this fragment, so getArguments is
     * expected to be non-null here.
     */
    private void getData() {
        Bundle bundle = getArguments();
        txt_sent_code.setText("رمز یکبار مصرف خود را وارد کنید");
        phoneNumber = bundle.getString("phoneNumber");
        userName = bundle.getString("username");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                // No length or digit check is made here; any non-blank code is submitted.
                if (canGoNext)
                    login();
                else
                    CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.empty_otp));
                break;
            case R.id.txt_change_number:

                App.getInstance().sendEvent("اینترو جدید", "ورود otp", "تغییر شماره");

                // Popping undoes the phone step's replace and shows the phone-number fragment
                // again.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
        }
    }

    private void login() {
        CustomDialog.getInstance().show();
        // The messaging token is fetched before confirmation so both tokens are at hand when the
        // login body is built; if the fetch fails, the code is never confirmed.
        FireBaseUtility.returnToken(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                // This token is captured by the confirm callback and later sent as fcmToken.
                String token = task.getResult().getToken();
                ((IntroProActivity) getActivity()).confirmOtp(edt_otp.getText().toString().trim(), new UserManager.ConfirmOTPCallbackListener() {
                    @Override
                    public void onSuccess(UserInfo userInfo, String userToken) {
                        // The dialog stays up here and is dismissed only when the service answers.
                        sendDataAsanPardakht(userToken,token);
                        App.getInstance().sendEvent("on boarding","ورود otp","ورود otp");
                    }
                    @Override
                    public void onError(final int errorCode, final String errorMessage) {
                        // The toast and dialog touch views, so they are posted to the UI thread
                        // rather than relying on the callback's thread.
                        getActivity().runOnUiThread(() -> {
                            CustomToast.getInstance(getActivity()).showToast(errorMessage);
                            App.getInstance().sendEvent("لاگین","ورود",errorMessage);
                            CustomDialog.getInstance().dismiss();
                            Log.d("IntroProConfirmOtpFragment",errorCode+" ");
                        });
                    }
                });
            } else {
                // A failed or empty token fetch ends the attempt with a retry-later toast.
                CustomDialog.getInstance().dismiss();
                CustomToast.getInstance(getActivity()).showToast(this.getResources().getString(R.string.try_later));
            }
        });
    }
    /**
     * String.valueOf turns a null field into the text null before quoting, so a missing value is
     * sent as the string "null". Example: username sample and mobile 09121234567 give
     * {"username":"sample" ,... "mobile":"09121234567",...}.
     */
    private RequestBody formBodyLoginAsanPardakht(String userToken, String token) {
        // values are quoted and escaped so they cannot break the JSON structure
        return RequestBody.create(MediaType.parse("application/json"), "{\"username\":" + JSONObject.quote(String.valueOf(userName)) + " ," +
                "\"userToken\":" + JSONObject.quote(String.valueOf(userToken)) + " ," +
                "\"packageName\":" + JSONObject.quote(getActivity().getPackageName()) + " ," +
                "\"mobile\":" + JSONObject.quote(String.valueOf(phoneNumber)) + "," +
                "\"fcmToken\":" + JSONObject.quote(String.valueOf(token)) + "}");
    }
    /**
     * The body is built immediately, while getActivity can still supply the package name, and
     * posted to the URL taken from a string resource.
     */
    final void sendDataAsanPardakht(String userToken, String token) {
        new LeaderBoardOkHttpConnection().getJson(getResources().getString(R.string.ws_login_with_zenvadex),
                new IAsyncConnection() {
                    @Override
                    public void onDataLoaded(String response, int responseCode) {
                        // A step left meanwhile has nothing to show the answer on.
                        if (!isAdded())
                            return;
                        handleResponseCodeLoginAsanPardakht(response, responseCode);
                    }
                }, "POST", formBodyLoginAsanPardakht(userToken,token), getActivity());
    }
    /**
     * The dialog is dismissed before the switch, so every status, including ones not listed such
     * as 401, leaves the screen usable; unlisted codes do nothing else.
     */
    private void handleResponseCodeLoginAsanPardakht(String response, int responseCode) {
        CustomDialog.getInstance().dismiss();
        switch (responseCode) {
            case 200:
                // loginUser starts MainActivity first, but the token save, analytics and Parse
                // linking below still run in this same pass.
                loginUser();
                SpManager.setToken(getActivity(), JSONParser.getToken(response));
                App.getInstance().sendEvent("on 0boarding","ورود otp","وررد موفق");
                FireBaseUtility.sendEvent("ورود با موفقیت");
                initParsNotification();

                break;
            // 204 is only logged; the user stays on this step and sees no message.
            case 204:
                App.getInstance().sendEvent("on boarding","ورود otp","خطای 204");
                FireBaseUtility.sendEvent("خطا");
                break;
            case 400:
                CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.wrong_otp));
                App.getInstance().sendEvent("on boarding","ورود otp","کد اشتباه");
                break;
            case 404:
                CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.user_does_not_exist));
                App.getInstance().sendEvent("on boarding","ورود otp","کاربر وجود ندارد");
                break;
            // 500 and 502 get the same toast and event.
            case 500:
                CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.network_error));
                App.getInstance().sendEvent("on boarding","ورود otp","خطای شبکه");
                break;
            case 502:
                CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.network_error));
                App.getInstance().sendEvent("on boarding","ورود otp","خطای شبکه");
                break;
        }
    }
    /**
     * With the login flag set, IntroProActivity skips the intro on its next start.
     */
    private void loginUser() {
        SpManager.setIsLogin(getActivity(), true);
        SpManager.setPhoneNumber(getActivity(), phoneNumber);
        CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.login_success));
        openMainActivity();
    }
    /**
     * Calling finish before startActivity keeps the intro out of the back stack.
     */
    private void openMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        getActivity().finish();
        startActivity(intent);
    }
    /**
     * Reuses one instance, attaches the IsIntro arguments, and replaces the root content with it
     * as a back stack entry.
     */
    private void openProfileCompletionFragment() {
        if (profileCompletionFragment == null)
            profileCompletionFragment = new ProfileCompletionFragment();
        profileCompletionFragment.setArguments(bundle());
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.enter, R.animator.exit,
                R.animator.enter, R.animator.exit).replace(R.id.root, profileCompletionFragment).addToBackStack(null).commit();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Trimming means spaces alone keep the button inactive; for example, " " trims to length
        // 0, so canGoNext becomes false.
        if (edt_otp.getText().toString().trim().length() > 0) {
            btn_next.setBackground(getResources().getDrawable(R.drawable.shape_btn_intro_pro));
            canGoNext = true;
        } else {
            btn_next.setBackground(getResources().getDrawable(R.drawable.shape_btn_intro_pro_deactive));
            canGoNext = false;
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * The installation is saved only if the token fetch succeeds, while the phone number is put on
     * the current Parse user right away, outside that callback.
     */
    private void initParsNotification() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }
            String fcmToken = task.getResult().getToken();
            ParseInstallation parseInstallation=ParseInstallation.getCurrentInstallation();
            parseInstallation.setDeviceToken(fcmToken);
            ParseUser parseUser=ParseUser.getCurrentUser();
            parseInstallation.put("user",parseUser);
            // saveEventually queues the save and sends it when the network allows, so no result is
            // awaited here.
            parseInstallation.saveEventually();
        });
        //set phone number to parse
        ParseUser parseUser=ParseUser.getCurrentUser();
        parseUser.put("phone",phoneNumber);
        parseUser.saveEventually();
    }
}
