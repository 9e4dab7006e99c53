/*
 * Drives user sign-in for the host app: a phone number plus one-time code, Google Sign-In, user
 * info lookup and logout, each run as a use case on a shared UseCaseHandler. A single instance,
 * held through a soft reference, keeps the flow's state between calls: the normalized number, the
 * transaction id returned by Register, the listeners, the activity and the Google request code.
 * The code path is sendOTP, which stores the number and transaction id and starts a 120-second
 * window, then confirmOTP, which needs that transaction id, clears it and loads user info with the
 * new token. Asynchronous results are posted to the handler set by the latest getInstance call.
 */
package ir.zenvadex.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.internal.StringResourceValueReader;
import com.google.android.gms.tasks.Task;

import ir.zenvadex.base.UseCase;
import ir.zenvadex.base.UseCaseHandler;
import ir.zenvadex.base.baseprovider.remote.ErrorHandler;
import ir.zenvadex.helper.DebugHelper;
import ir.zenvadex.helper.PreconditionsHelper;
import ir.zenvadex.helper.StringHelper;
import ir.zenvadex.library.TimerLibrary;
import ir.zenvadex.user.domain.model.SonUserInfo;
import ir.zenvadex.user.domain.model.UserInfo;
import ir.zenvadex.user.domain.usecase.CheckLogin;
import ir.zenvadex.user.domain.usecase.Confirm;
import ir.zenvadex.user.domain.usecase.GetUserInfo;
import ir.zenvadex.user.domain.usecase.LoginWithGoogle;
import ir.zenvadex.user.domain.usecase.Logout;
import ir.zenvadex.user.domain.usecase.Register;
import ir.zenvadex.user.module.smsRetriever.OTPReceivedCallbackListener;
import ir.zenvadex.user.module.smsRetriever.presenter.GoogleSmsReceiver;
import ir.zenvadex.user.signature.AppSignatureHasher;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class UserManager {

    /**
     * Must be set before handleGoogleSignInResult, which checks for it. Both outcomes arrive
     * through the handler.
     */
    public interface LoginWithGoogleCallbackListener {
        void onError(int errorCode, String errorMessage);

        void onSuccess();
    }

    public interface LoginWithTokenCallbackListener {
        void onError(int errorCode, String errorMessage);

        void onSuccess(UserInfo userInfo, String token);
    }

    /**
     * onError also receives the synchronous 610 and 611 rejections. onTimerTick receives the
     * seconds left in the 120-second window, e.g. 75 after 45 seconds.
     */
    public interface SendOTPCallbackListener {
        void onError(int errorCode, String errorMessage);

        void onSuccess();

        void onTimerEnd();

        void onTimerTick(int remainingTimeInSecond);
    }

    /**
     * Receives confirmOTP's outcome, including 1003 for a null code and 1002 when no code request
     * is pending and no login is stored.
     */
    public interface ConfirmOTPCallbackListener {
        void onError(int errorCode, String errorMessage);

        void onSuccess(UserInfo userInfo, String token);
    }

    public interface UserInfoCallbackListener {
        void onError(int errorCode, String errorMessage);

        void onSuccess(UserInfo userInfo, String userToken);
    }

    /**
     * Set while the auto-read receiver is registered and null otherwise. The unregister paths
     * check for null so they never unregister it twice.
     */
    private GoogleSmsReceiver smsReceiver;

    /**
     * Because this is a soft reference, the instance and all its flow state can be collected under
     * memory pressure; getInstance then rebuilds an empty one.
     */
    private static SoftReference<UserManager> instance;

    private Context appContext;
    private TimerLibrary timer;
    /**
     * The normalized number from the last accepted requestOtp. Confirm sends it together with the
     * transaction id.
     */
    private String number = null;
    /**
     * Set by a successful Register and cleared when a new code is requested or a code is
     * confirmed. confirmOTP never calls Confirm while this is null.
     */
    private String transactionId = null;
    private SendOTPCallbackListener sendOTPCallbackListener;
    /**
     * Package-private so that GoogleLoginCallback can read it.
     */
    LoginWithGoogleCallbackListener loginWithGoogleCallbackListener;
    private ConfirmOTPCallbackListener confirmOTPCallbackListener;
    /**
     * Changed only by the timer's start and stop callbacks. While it is true, requestOtp rejects
     * new requests with 611.
     */
    private boolean timerRunning = false;
    private UseCaseHandler useCaseHandler;
    /**
     * The activity from the last loginWithGoogle call. GoogleLoginCallback runs its results on
     * this activity's UI thread.
     */
    Activity activity;

    /**
     * The request code that handleGoogleSignInResult compares against.
     */
    private int googleRequestCode;

    /**
     * Replaced on every getInstance call, so posted callbacks run on the looper of whichever
     * thread called getInstance last.
     */
    Handler handler;

    /**
     * Keeps only the application context, so the instance holds no activity through this field. It
     * also wires the timer listener, which turns elapsed milliseconds into remaining seconds.
     */
    private UserManager(Context context) {
        PreconditionsHelper.checkNotNull(context);
        appContext = context.getApplicationContext();
        this.useCaseHandler = ir.zenvadex.Injection.provideUseCaseHandler();
        TimerLibrary.TimerListener timerListener = new TimerLibrary.TimerListener() {
            @Override
            public void onTimerChange(long timeElapsed) {
                // Past 120000 ms the window is over and the timer is stopped. Otherwise the
                // remaining seconds are reported, e.g. 45000 ms elapsed gives 120 - 45 = 75.
                if (timeElapsed > 120000) {
                    try {
                        // If stop throws, the failure is only logged and this tick notifies no
                        // one.
                        timer.stop();
                    } catch (Exception e) {
                        DebugHelper.e("UserManager", e);
                    }
                } else if (sendOTPCallbackListener != null)
                    sendOTPCallbackListener.onTimerTick((int) (120L - (timeElapsed / 1000)));
            }

            @Override
            public void onTimerStart() {
                timerRunning = true;
                if (sendOTPCallbackListener != null) {
                    // The whole window remains at start.
                    sendOTPCallbackListener.onTimerTick(120);
                }
            }

            @Override
            public void onTimerStop(long timeElapsed) {
                // Clearing the flag is what lets requestOtp accept a new number. A stop after an
                // early confirm at 30000 ms elapsed reports 90 remaining, then onTimerEnd.
                timerRunning = false;
                if (sendOTPCallbackListener != null) {
                    sendOTPCallbackListener.onTimerTick((int) (120 - (timeElapsed / 1000)));
                    sendOTPCallbackListener.onTimerEnd();
                }
            }
        };
        // Created once per instance. requestOtp resets and restarts it, and a successful confirm
        // stops it.
        timer = new TimerLibrary(1000, timerListener);
    }

    /**
     * Creates the instance when none exists or the soft reference has been cleared; otherwise it
     * returns the existing instance with all its state.
     */
    public static UserManager getInstance(Context context) {
        if (instance == null || instance.get() == null) {
            synchronized (UserManager.class) {
                instance = new SoftReference<>(new UserManager(context));
            }
        }
        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one, such as the main thread.
        instance.get().handler = new Handler();
        return instance.get();
    }

    /**
     * Takes one of three paths. With no pending transaction but a stored login, it reports the
     * current user as success. With no pending transaction and no login, it reports 1002. With a
     * pending transaction, it calls Confirm with the transaction id, the code and the stored
     * number, then loads user info with the returned token.
     */
    public void confirmOTP(final String otp) {
        // A null code yields 1003 through the handler. Any non-null string, even an empty one,
        // goes on to Confirm.
        if (otp == null) {
            if (confirmOTPCallbackListener != null)
                handler.post(this::notifyOtpEmptyError);
            return;
        }

        // isLogin runs a synchronous use case, so this check blocks the caller.
        if (this.transactionId == null && isLogin()) {
            getUserInfo(new UserInfoCallbackListener() {
                @Override
                public void onError(final int errorCode, final String errorMessage) {
                    if (confirmOTPCallbackListener != null)
                        handler.post(() -> deliverError(errorCode, errorMessage));
                }

                @Override
                public void onSuccess(final UserInfo userInfo, final String userToken) {
                    if (confirmOTPCallbackListener != null)
                        handler.post(() -> deliverSuccess(userInfo, userToken));
                }

                private void deliverSuccess(UserInfo userInfo, String userToken) {
                    confirmOTPCallbackListener.onSuccess(userInfo, userToken);
                }

                private void deliverError(int errorCode, String errorMessage) {
                    confirmOTPCallbackListener.onError(errorCode, errorMessage);
                }
            });
            return;
        }

        if (transactionId == null) {
            if (confirmOTPCallbackListener != null)
                handler.post(this::notifyConfirmError);
            return;
        }

        MiddleInjection.ConfirmCallBack middleCallback = new MiddleInjection.ConfirmCallBack() {
            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (confirmOTPCallbackListener != null)
                    handler.post(() -> deliverError(errorCode, errorMessage));
            }

            @Override
            public void oSuccess(String token) {
                // The transaction is cleared first, so a later confirmOTP goes through the login
                // check above instead of confirming the same transaction again.
                transactionId = null;
                // The code has been accepted, so the countdown is stopped here instead of running
                // out at 120 seconds.
                timer.stop();
                // The token from Confirm is passed in explicitly. getUserInfo, by contrast, sends
                // its request values without a token.
                useCaseHandler.execute(Injection.provideGetUserInfo(appContext), new GetUserInfo.RequestValues(token), new GetUserInfoCallbackAdapter(new MiddleInjection.GetUserInfoCallBack() {
                    @Override
                    public void onError(final int errorCode, final String errorMessage) {
                        if (confirmOTPCallbackListener != null)
                            handler.post(() -> deliverError(errorCode, errorMessage));
                    }

                    @Override
                    public void oSuccess(final SonUserInfo userInfo) {
                        if (confirmOTPCallbackListener != null)
                            handler.post(() -> deliverSuccess(userInfo));
                    }

                    private void deliverSuccess(SonUserInfo userInfo) {
                        confirmOTPCallbackListener.onSuccess(userInfo.getUserInfo(), userInfo.getUserToken());
                    }

                    private void deliverError(int errorCode, String errorMessage) {
                        confirmOTPCallbackListener.onError(errorCode, errorMessage);
                    }
                }));
            }

            private void deliverError(int errorCode, String errorMessage) {
                confirmOTPCallbackListener.onError(errorCode, errorMessage);
            }
        };
        // The use case is provided fresh on each call. Its result reaches middleCallback through
        // ConfirmUseCaseCallback, which unwraps the token.
        useCaseHandler.execute(Injection.provideVerify(appContext), new Confirm.RequestValues(transactionId, otp, getNumber()), new ConfirmUseCaseCallback(middleCallback));
    }

    /**
     * The activity must be the one that was given to sendOTP, because the receiver was registered
     * on it. Once unregistered, the field is cleared so a later call does nothing.
     */
    public void finishAutoReadSms(Activity activity) {
        if (smsReceiver != null) {
            activity.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    public String getNumber() {
        return number;
    }

    /**
     * Without a stored login, the listener is called at once on the caller's thread with
     * USER_TOKEN_NOT_FOUND, so it must not be null in that case. Otherwise GetUserInfo runs
     * without an explicit token and the result is posted to the handler.
     */
    public void getUserInfo(final UserInfoCallbackListener userInfoCallbackListener) {
        if (!isLogin()) {
            userInfoCallbackListener.onError(ErrorHandler.USER_TOKEN_NOT_FOUND, getErrorMessage(ErrorHandler.USER_TOKEN_NOT_FOUND));
            return;
        }

        useCaseHandler.execute(Injection.provideGetUserInfo(appContext), new GetUserInfo.RequestValues(), new GetUserInfoUseCaseCallback(new MiddleInjection.GetUserInfoCallBack() {
            @Override
            public void onError(final int errorCode, final String errorMassage) {
                if (userInfoCallbackListener != null)
                    handler.post(() -> deliverError(userInfoCallbackListener, errorCode, errorMassage));
            }

            @Override
            public void oSuccess(final SonUserInfo userInfo) {
                if (userInfoCallbackListener != null)
                    handler.post(() -> deliverSuccess(userInfoCallbackListener, userInfo));
            }

            private void deliverSuccess(UserInfoCallbackListener userInfoCallbackListener, SonUserInfo userInfo) {
                userInfoCallbackListener.onSuccess(userInfo.getUserInfo(), userInfo.getUserToken());
            }

            private void deliverError(UserInfoCallbackListener userInfoCallbackListener, int errorCode, String errorMassage) {
                userInfoCallbackListener.onError(errorCode, errorMassage);
            }
        }));
    }

    /**
     * Expects the onActivityResult arguments for the intent started by loginWithGoogle; other
     * request codes are ignored. The signed-in account's id token is exchanged through
     * LoginWithGoogle for a user token, and that token then loads user info, whose result
     * GoogleLoginCallback reports.
     */
    public void handleGoogleSignInResult(int requestCode, int resultCode, Intent data) {
        PreconditionsHelper.checkNotNull(loginWithGoogleCallbackListener, "You must call setLoginWithGoogleCallbackListener before call this method");

        if (requestCode == googleRequestCode) {
            try {
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

                // Google Sign In was successful
                GoogleSignInAccount account = task.getResult(ApiException.class);

                // exchange the Google id token for a user token
                useCaseHandler.execute(Injection.provideLoginWithGoogle(appContext), Injection.provideRequestLoginWithGoogle(account.getIdToken()), new UseCase.UseCaseCallback<LoginWithGoogle.ResponseValue, LoginWithGoogle.ResponseError>() {
                    @Override
                    public void onSuccess(LoginWithGoogle.ResponseValue response) {
                        // The token returned by LoginWithGoogle is passed in explicitly.
                        // GoogleLoginCallback depends on the activity that loginWithGoogle stored.
                        useCaseHandler.execute(Injection.provideGetUserInfo(appContext), new GetUserInfo.RequestValues(response.getToken()), new GetUserInfoCallbackAdapter(new GoogleLoginCallback(UserManager.this)));
                    }

                    @Override
                    public void onError(final LoginWithGoogle.ResponseError error) {
                        // The listener was checked for null on entry, so this call assumes it is
                        // still set.
                        handler.post(() -> deliverError(error));
                    }

                    private void deliverError(LoginWithGoogle.ResponseError error) {
                        loginWithGoogleCallbackListener.onError(error.getCode(), error.getMessage());
                    }
                });

            } catch (final ApiException e) {
                // Google Sign In failed
                e.printStackTrace();
                // A failed sign-in is reported with code -1 and the API exception's message.
                handler.post(() -> notifyGoogleApiError(e));
            }
        }
    }

    /**
     * Runs CheckLogin synchronously and blocks until the stored login state has been read.
     * confirmOTP and getUserInfo call it before any network work.
     */
    public boolean isLogin() {
        CheckLogin.ResponseValue result = useCaseHandler.executeSync(Injection.provideCheckLogin(appContext), new CheckLogin.RequestValues());
        return result.isLogin();
    }

    public boolean isTimerRunning() {
        return timerRunning;
    }

    /**
     * Stores the activity and request code that handleGoogleSignInResult and GoogleLoginCallback
     * depend on, so it must be called before them. The id token is requested for the client id
     * read from the string resource named client_id. The caller must forward the activity's
     * onActivityResult to handleGoogleSignInResult.
     */
    public void loginWithGoogle(Activity activity, int requestCode) {
        PreconditionsHelper.checkNotNull(activity);
        this.activity = activity;
        this.googleRequestCode = requestCode;

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(new StringResourceValueReader(activity).getString("client_id"))
                .build();

        Intent signInIntent = GoogleSignIn.getClient(activity, gso).getSignInIntent();

        activity.startActivityForResult(signInIntent, requestCode);
    }

    /**
     * Google sign-out is best effort: any exception is swallowed and the signOut task is not
     * awaited. The return value reflects only the local Logout use case.
     */
    public boolean logout() {
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(new StringResourceValueReader(appContext).getString("client_id"))
                    .build();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(appContext, gso);
            mGoogleSignInClient.signOut();
        } catch (Exception e) {
        }

        Logout.ResponseValue logoutResult = useCaseHandler.executeSync(Injection.provideLogout(appContext), new Logout.RequestValues());

        return logoutResult.isClear();
    }

    /**
     * Requests a code without a signature hash, so no automatic SMS reading is set up.
     */
    public void sendOTP(String number) {
        requestOtp(number, false);
    }

    public void setConfirmOTPCallbackListener(ConfirmOTPCallbackListener confirmOTPCallbackListener) {
        this.confirmOTPCallbackListener = confirmOTPCallbackListener;
    }

    public void setLoginWithGoogleCallbackListener(LoginWithGoogleCallbackListener loginWithGoogleCallbackListener) {
        this.loginWithGoogleCallbackListener = loginWithGoogleCallbackListener;
    }

    public void setSendOTPCallbackListener(SendOTPCallbackListener sendOTPCallbackListener) {
        this.sendOTPCallbackListener = sendOTPCallbackListener;
    }

    private void notifyConfirmError() {
        confirmOTPCallbackListener.onError(1002, getErrorMessage(1002));
    }

    /**
     * Requests a code with the app signature hash, then registers the receiver on this activity
     * and starts the SMS Retriever. The receiver is unregistered after its first code or error, or
     * when finishAutoReadSms is called.
     */
    public void sendOTP(String number, final Activity activity, final OTPReceivedCallbackListener otpReceivedCallbackListener) {
        PreconditionsHelper.checkNotNull(activity, "You can't pass null value for activity variable!");
        PreconditionsHelper.checkNotNull(otpReceivedCallbackListener, "You can't pass null value for otpReceivedCallbackListener variable!");

        // requestOtp reports 610 and 611 only through the send listener and then returns normally,
        // so the receiver setup below runs whatever the outcome.
        requestOtp(number, true);
        SmsRetrieverClient client;
        Task<Void> task;
        try {
            // An existing receiver is reused and gets the new listener below.
            if (smsReceiver == null)
                smsReceiver = new GoogleSmsReceiver();

            smsReceiver.setOTPListener(new OTPReceivedCallbackListener() {
                @Override
                public void onReceived(final String otp) {
                    handler.post(() -> deliverReceived(otpReceivedCallbackListener, otp));

                    // The null check prevents a second unregister when a result arrives after
                    // finishAutoReadSms, or the other way round.
                    if (smsReceiver != null) {
                        activity.unregisterReceiver(smsReceiver);
                        smsReceiver = null;
                    }
                }

                @Override
                public void onError(final int errorCode, final String errorMessage) {
                    handler.post(() -> deliverError(otpReceivedCallbackListener, errorCode, errorMessage));
                    if (smsReceiver != null) {
                        activity.unregisterReceiver(smsReceiver);
                        smsReceiver = null;
                    }
                }

                private void deliverReceived(OTPReceivedCallbackListener otpReceivedCallbackListener, String otp) {
                    otpReceivedCallbackListener.onReceived(otp);
                }

                private void deliverError(OTPReceivedCallbackListener otpReceivedCallbackListener, int errorCode, String errorMessage) {
                    otpReceivedCallbackListener.onError(errorCode, errorMessage);
                }
            });

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);

            activity.registerReceiver(smsReceiver, intentFilter);

            client = SmsRetriever.getClient(activity);
            task = client.startSmsRetriever();
            // These listeners only log. A failure to start the retriever never reaches the
            // caller's listener.
            task.addOnSuccessListener((Void aVoid) -> logSmsRetrieverSuccess(aVoid));
            task.addOnFailureListener((Exception e) -> logSmsRetrieverError(e));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Codes 610 and 611 have fixed inline messages. Every other code is mapped by ErrorHandler to
     * a string resource, which is read from the application context.
     */
    private String getErrorMessage(int errorCode) {
        if (errorCode == 610)
            return "شماره صحیح وارد کنید.";

        if (errorCode == 611)
            return "تایمر در حال اجراست.";

        int resId = ErrorHandler.getStringResource(errorCode);
        return appContext.getString(resId);
    }

    /**
     * The checks run in order: a running timer gives 611, then a number that StringHelper cannot
     * normalize gives 610. Both errors are delivered synchronously on the caller's thread, not
     * through the handler. An accepted number clears any old transaction and replaces the stored
     * number before Register runs.
     */
    private void requestOtp(String number, boolean autoRead) {
        if (isTimerRunning()) {
            if (sendOTPCallbackListener != null)
                sendOTPCallbackListener.onError(611, getErrorMessage(611));

            return;
        }

        String validNumber = StringHelper.getValidMobileNumber(number, true);

        if (validNumber == null) {
            if (sendOTPCallbackListener != null)
                sendOTPCallbackListener.onError(610, getErrorMessage(610));

            return;
        }
        transactionId = null;
        this.number = validNumber;


        MiddleInjection.RegisterCallBack middleCallback = new MiddleInjection.RegisterCallBack() {
            @Override
            public void onError(final int errorCode, final String errorMessage) {
                if (sendOTPCallbackListener != null)
                    handler.post(() -> deliverError(errorCode, errorMessage));
            }

            @Override
            public void oSuccess(String transactionId) {
                // Storing the transaction id is what allows confirmOTP to call Confirm.
                UserManager.this.transactionId = transactionId;
                if (sendOTPCallbackListener != null)
                    handler.post(() -> deliverSuccess());

                // Resetting before start makes the 120-second window count from zero again.
                timer.reset();
                timer.start();
            }

            private void deliverSuccess() {
                sendOTPCallbackListener.onSuccess();
            }

            private void deliverError(int errorCode, String errorMessage) {
                sendOTPCallbackListener.onError(errorCode, errorMessage);
            }
        };
        //get sms hash if autoRead
        String smsHash = null;
        // With auto-read, the first of the app's signature hashes is sent with Register. If
        // auto-read is off or no hash is found, the hash stays null.
        if (autoRead) {
            AppSignatureHasher hasher = new AppSignatureHasher(appContext);
            ArrayList<String> hashes = hasher.getAppSignatureHashes();
            if (hashes.size() > 0)
                smsHash = hashes.get(0);
        }
        // Register is sent the stored normalized number, not the raw argument.
        useCaseHandler.execute(Injection.provideRegister(appContext), new Register.RequestValues(getNumber(), smsHash), new RegisterUseCaseCallback(middleCallback));
    }

    private static void logSmsRetrieverSuccess(Void aVoid) {
        // Successfully started retriever, expect broadcast intent
        Log.i("Start sms retriever", "success.");
    }

    private static void logSmsRetrieverError(Exception e) {
        // Failed to start retriever
        Log.e("Start sms retriever", "error message: " + e.getMessage());
    }

    private void notifyOtpEmptyError() {
        confirmOTPCallbackListener.onError(1003, getErrorMessage(1003));
    }

    private void notifyGoogleApiError(ApiException e) {
        loginWithGoogleCallbackListener.onError(-1, "Error happens from google api: " + e.getMessage());
    }
}
