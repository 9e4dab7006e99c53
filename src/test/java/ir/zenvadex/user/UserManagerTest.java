/*
 * Drives the UserManager singleton against the stub backend through OTP sending with its resend
 * timer, OTP confirmation, SMS Retriever broadcasts, profile requests that need a login, and
 * Google sign-in turned into a backend login. setUp resets the SDK, keeps the backend's otps and
 * userTokens maps, and registers one Events recorder for several listener types, so each test
 * reads a single ordered list of lines. sendCode and login chain the steps: clear the stored code,
 * send, wait for success and the timer, then confirm.
 */
package ir.zenvadex.user;

import static ir.zenvadex.SdkReset.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StubServers.field;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import ir.zenvadex.SdkReset;
import ir.zenvadex.user.domain.model.UserInfo;
import ir.zenvadex.user.module.smsRetriever.OTPReceivedCallbackListener;
import ir.zenvadex.user.module.smsRetriever.presenter.GoogleSmsReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserManagerTest {
    /**
     * The local form that the stub keys codes by; sendCode sends the international form and reads
     * the code under this key, so the test relies on sendOTP reaching the stub in this form.
     */
    private static final String PHONE = "09123456789";
    private Application app;
    private Map<String, String> otps;
    private Map<String, String> userTokens;
    private UserManager manager;
    /**
     * One recorder serves every listener, so the order of lines across callbacks is kept.
     */
    private final Events events = new Events();

    /** Every listener of UserManager, writing what it is told as one line each. */
    static class Events extends CopyOnWriteArrayList<String> implements UserManager.SendOTPCallbackListener,
            UserManager.ConfirmOTPCallbackListener, UserManager.UserInfoCallbackListener,
            UserManager.LoginWithGoogleCallbackListener, OTPReceivedCallbackListener {
        public void onError(int errorCode, String errorMessage) {
            add("error " + errorCode + " " + errorMessage);
        }

        public void onSuccess() {
            add("success");
        }

        /**
         * The token is the last space-separated part of the line, which
         * confirmOtpChecksTheCodeThenGivesTokenAndProfile cuts out.
         */
        public void onSuccess(UserInfo userInfo, String token) {
            add("user " + userInfo.toJson() + " " + token);
        }

        public void onTimerEnd() {
            add("end");
        }

        public void onTimerTick(int remainingTimeInSecond) {
            add("tick " + remainingTimeInSecond);
        }

        public void onReceived(String otp) {
            add("otp " + otp);
        }

        /**
         * Returns the first matching line, not the newest, so tests clear the list before a step
         * whose line would repeat an earlier prefix.
         */
        String awaitStarting(String prefix) {
            await(prefix, () -> stream().anyMatch(e -> e.startsWith(prefix)));
            return stream().filter(e -> e.startsWith(prefix)).findFirst().get();
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Object backend = SdkReset.initialize(app);
        otps = field(backend, "otps");
        userTokens = field(backend, "userTokens");
        // getInstance hands back a shared manager, so the listeners are set again in every setUp
        // to point at this test's recorder.
        manager = UserManager.getInstance(app);
        manager.setSendOTPCallbackListener(events);
        manager.setConfirmOTPCallbackListener(events);
        manager.setLoginWithGoogleCallbackListener(events);
    }

    private String sendCode() {
        // Removing the old code makes otps.get return the code from this send, not one left over
        // from an earlier test.
        otps.remove(PHONE);
        manager.sendOTP("+98 912 345 6789");
        events.awaitStarting("success");
        // Success and a running timer are awaited separately, so later isTimerRunning checks and
        // the 611 refusal see the timer running.
        await("timer", manager::isTimerRunning);
        return otps.get(PHONE);
    }

    private String login() {
        manager.confirmOTP(sendCode());
        return events.awaitStarting("user ");
    }

    @Test
    public void sendOtpReachesTheStubAndBlocksResendForTheTimer() {
        // A ten-digit number, one digit short of PHONE, is refused with 610 at once: the line is
        // removed without any wait.
        manager.sendOTP("0912345678");
        assertEquals("error 610 شماره صحیح وارد کنید.", events.remove(0));

        assertNotNull(sendCode());
        // The first tick reports 120 seconds; clearing after it makes the 611 refusal index 0 and
        // tick 119 index 1.
        await("first tick", () -> events.contains("tick 120"));
        events.clear();
        manager.sendOTP(PHONE);
        assertEquals("error 611 تایمر در حال اجراست.", events.get(0));

        // Idling 121 seconds of looper time runs every remaining tick; tick 0 ends up third from
        // last and "end" last.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertFalse(manager.isTimerRunning());
        assertEquals("tick 119", events.get(1));
        assertEquals("tick 0", events.get(events.size() - 3));
        assertEquals("end", events.get(events.size() - 1));
    }

    @Test
    public void confirmOtpChecksTheCodeThenGivesTokenAndProfile() {
        // A null code fails with 1003 before any request exists, and a code with no prior send
        // fails with 1002.
        manager.confirmOTP(null);
        assertEquals("error 1003 کد تایید را وارد کنید.", events.awaitStarting("error"));
        events.clear();
        manager.confirmOTP("12345");
        assertEquals("error 1002 ابتدا کد تایید را درخواست کنید.", events.awaitStarting("error"));

        String code = sendCode();
        events.clear();
        // Picks a code sure to differ from the real one: 54321 when the stub issued 12345,
        // otherwise 12345.
        manager.confirmOTP(code.equals("12345") ? "54321" : "12345");
        assertEquals("error 1011 کد تایید اشتباه است.", events.awaitStarting("error"));

        manager.confirmOTP(code);
        String user = events.awaitStarting("user ");
        assertTrue(user, user.contains("\"phone_number\":\"09123456789\""));
        // lastIndexOf finds the final " Bearer ", and adding 8 skips that space plus "Bearer " to
        // leave the raw token, which is the userTokens key; for "user {…} Bearer abc" it yields
        // "abc".
        String token = user.substring(user.lastIndexOf(" Bearer ") + 8);
        assertTrue(userTokens.containsKey(token));
        assertFalse("a confirmed login stops the resend timer", manager.isTimerRunning());

        events.clear();
        // Confirming the same code again must give the same line without creating a new backend
        // token.
        int logins = userTokens.size();
        manager.confirmOTP(code);
        assertEquals(user, events.awaitStarting("user "));
        assertEquals(logins, userTokens.size());
    }

    @Test
    public void smsRetrieverBroadcastFillsInTheCodeOnce() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        Events received = new Events();
        // This overload takes an activity and an OTP listener; the code from the broadcast below
        // arrives on that listener, not on events.
        manager.sendOTP(PHONE, activity, received);
        events.awaitStarting("success");
        activity.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> کد ورود شما: " + otps.get(PHONE) + "\nFA+9qCX9VSu"));
        assertEquals("otp " + otps.get(PHONE), received.awaitStarting("otp"));
        // After delivering one code the receiver is unregistered from the application.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.getBroadcastReceiver() instanceof GoogleSmsReceiver));

        // Lets the resend timer run out so the second send is not refused with 611.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        manager.sendOTP(PHONE, activity, received);
        // events is not cleared, so a second "success" line marks the second send.
        await("second send", () -> events.stream().filter("success"::equals).count() == 2);
        activity.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.TIMEOUT)));
        assertEquals("error 15 پیامک کد تایید در زمان مقرر نرسید.", received.awaitStarting("error"));
    }

    @Test
    public void userInfoNeedsALoginThatLogoutClears() {
        manager.getUserInfo(events);
        // Read without waiting: the 403 refusal is delivered synchronously.
        assertEquals("error 403 ابتدا وارد حساب کاربری شوید.", events.get(0));
        assertFalse(manager.isLogin());

        String user = login();
        assertTrue(manager.isLogin());
        events.clear();
        manager.getUserInfo(events);
        assertEquals(user, events.awaitStarting("user "));

        events.clear();
        // Emptying the backend's tokens makes the stored token unknown, so the profile request
        // fails with 1010 while the local login remains until logout.
        userTokens.clear();
        manager.getUserInfo(events);
        assertEquals("error 1010 توکن کاربر معتبر نیست.", events.awaitStarting("error"));

        assertTrue(manager.logout());
        assertFalse(manager.isLogin());
    }

    @Test
    public void googleSignInBecomesALoginAtTheBackend() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The sign-in intent is started for a result with the given request code and resolves to
        // an activity.
        manager.loginWithGoogle(activity, 9001);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, request.requestCode);
        assertNotNull(app.getPackageManager().resolveActivity(request.intent, 0));

        // With no Google account on the device, the sign-in hub's result is reported as error -1
        // and no login happens.
        Activity noAccount = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
        manager.handleGoogleSignInResult(9001, shadowOf(noAccount).getResultCode(), shadowOf(noAccount).getResultIntent());
        assertTrue(events.awaitStarting("error").startsWith("error -1 "));
        assertFalse(manager.isLogin());

        // Adding a com.google account lets a second run of the hub finish with a result that
        // carries that account.
        shadowOf(AccountManager.get(app)).addAccount(new Account("driver@gmail.com", "com.google"));
        Activity signIn = Robolectric.buildActivity(SignInHubActivity.class, request.intent).setup().get();
        Intent result = shadowOf(signIn).getResultIntent();
        events.clear();
        // A result under another request code is ignored: even after idling no line is recorded.
        manager.handleGoogleSignInResult(9002, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("another request code is not ours", events.isEmpty());

        // With the matching code the sign-in becomes a backend login, whose profile carries the
        // account's email.
        manager.handleGoogleSignInResult(9001, Activity.RESULT_OK, result);
        events.awaitStarting("success");
        List<String> profile = new CopyOnWriteArrayList<>();
        manager.getUserInfo(new UserManager.UserInfoCallbackListener() {
            public void onError(int errorCode, String errorMessage) {
                profile.add(errorMessage);
            }

            public void onSuccess(UserInfo userInfo, String userToken) {
                profile.add(userInfo.toJson());
            }
        });
        await("profile", () -> !profile.isEmpty());
        assertTrue(profile.get(0), profile.get(0).contains("\"email\":\"driver@gmail.com\""));
    }
}
