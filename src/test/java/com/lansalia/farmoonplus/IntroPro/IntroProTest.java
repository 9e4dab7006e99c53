/*
 * Robolectric tests that drive the intro activity's register and confirm steps against local stub
 * servers. setUp resets the SDK and pulls out two things by reflection: the stub's map from phone
 * number to issued code, and the app backend object. Helpers idle the main looper after each click
 * so fragment transactions and posted work complete. await polls for results that arrive from
 * background network calls. Each test reads the issued code from otps rather than hard-coding it.
 */
package com.lansalia.farmoonplus.IntroPro;

import static ir.zenvadex.SdkReset.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StubServers.field;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.lansalia.farmoonplus.IntroPro.activity.IntroProActivity;
import com.lansalia.farmoonplus.IntroPro.fragment.IntroProConfirmOtpFragment;
import com.lansalia.farmoonplus.IntroPro.fragment.IntroProRegisterFragment;
import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.util.SpManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import ir.zenvadex.SdkReset;
import testsupport.StubServers;

/**
 * Runs on Robolectric, so activities, dialogs, toasts and broadcasts are all in-process shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class IntroProTest {
    /**
     * An 11-digit number with a leading zero, which passes the register step's check (compare the
     * refused cases below).
     */
    private static final String PHONE = "09121234567";
    private Context app;
    /**
     * The SDK stub's live map from phone number to the code it issued; tests read it to know the
     * right code.
     */
    private Map<String, String> otps;
    /**
     * The app backend stub; its appTokens and zenvadexUser fields are read or swapped by
     * reflection.
     */
    private Object appBackend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both network permissions are granted before any activity starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        otps = field(SdkReset.initialize(RuntimeEnvironment.getApplication()), "otps");
        appBackend = field(StubServers.start(), "app");
    }

    private IntroProActivity start() {
        // setup runs create, start and resume, so the first step's fragment is attached.
        return Robolectric.buildActivity(IntroProActivity.class).setup().get();
    }

    private static Fragment current(IntroProActivity activity) {
        // Idling commits pending fragment transactions before the lookup in R.id.root.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.root);
    }

    private static <T extends View> T view(Fragment fragment, int id) {
        // The fragment's view must exist already; getView is null before its view is created.
        return fragment.getView().findViewById(id);
    }

    private String string(int id) {
        return app.getString(id);
    }

    private void click(Fragment fragment, int id) {
        view(fragment, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the number into the register step and waits for the confirm step. */
    private IntroProConfirmOtpFragment register(IntroProActivity activity, String phone) {
        Fragment register = current(activity);
        ((EditText) view(register, R.id.edt_phone_number)).setText(phone);
        // Dropping any earlier code means otps.get(phone) afterwards is the code sent by this
        // registration.
        otps.remove(phone);
        click(register, R.id.btn_next);
        // The code request completes off the main thread, so the switch to the confirm step is
        // polled.
        await("confirm step", () -> current(activity) instanceof IntroProConfirmOtpFragment);
        return (IntroProConfirmOtpFragment) current(activity);
    }

    private void confirm(IntroProConfirmOtpFragment fragment, String code) {
        ((EditText) view(fragment, R.id.edt_otp)).setText(code);
        // The reset keeps a toast from an earlier step from satisfying awaitToast or the
        // assertions that follow.
        ShadowToast.reset();
        click(fragment, R.id.btn_next);
    }

    private String awaitToast() {
        await("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loggedInOrIntroCompletedGoesStraightToMain() {
        // Two rounds: first only isLogin, then only introCompleted; clear() keeps the first flag
        // from carrying into the second round.
        for (String key : new String[]{"isLogin", "introCompleted"}) {
            app.getSharedPreferences("farmoon", Context.MODE_PRIVATE).edit().clear().putBoolean(key, true).commit();
            IntroProActivity activity = start();
            // The key is used as the assertion message, so a failure names the flag that did not
            // redirect.
            assertTrue(key, activity.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void registerStepSendsTheCodeAndOpensConfirmWithTheNumber() {
        IntroProActivity activity = start();
        Fragment register = current(activity);
        ((EditText) view(register, R.id.edt_phone_number)).setText(PHONE);
        click(register, R.id.btn_next);
        // The progress dialog is checked right after the click, before the reply arrives.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        await("confirm step", () -> current(activity) instanceof IntroProConfirmOtpFragment);
        // After the step switch: a code was issued, the number was passed as the phoneNumber
        // argument, saved in SpManager, and the dialog was closed.
        assertNotNull(otps.get(PHONE));
        assertEquals(PHONE, current(activity).getArguments().getString("phoneNumber"));
        assertEquals(PHONE, SpManager.getPhoneNumber(app));
        assertFalse(progress.isShowing());
    }

    @Test
    public void recreatedIntroShowsOneStep() {
        // recreate checks that a restored activity does not add a second register fragment on top
        // of the restored one.
        IntroProActivity activity = Robolectric.buildActivity(IntroProActivity.class).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(current(activity) instanceof IntroProRegisterFragment);
    }

    @Test
    public void registerStepRefusesEmptyAndMalformedNumbers() {
        IntroProActivity activity = start();
        Fragment register = current(activity);
        // Blank and whitespace-only input get fill_all_fields, so the input is trimmed before the
        // empty check; a missing leading zero, 4 digits and 12 digits get number_not_valid.
        String[][] cases = {{"", string(R.string.fill_all_fields)}, {"   ", string(R.string.fill_all_fields)},
                {"9123456789", string(R.string.number_not_valid)}, {"0912", string(R.string.number_not_valid)},
                {"091234567890", string(R.string.number_not_valid)}};
        for (String[] entry : cases) {
            ((EditText) view(register, R.id.edt_phone_number)).setText(entry[0]);
            click(register, R.id.btn_next);
            assertEquals(entry[0], entry[1], ShadowToast.getTextOfLatestToast());
            // Refused numbers must never reach the code request.
            assertFalse(otps.containsKey(entry[0]));
        }
        assertTrue(current(activity) instanceof IntroProRegisterFragment);
    }

    @Test
    public void numberTheSdkRefusesShowsItsMessageAndClosesTheProgress() {
        IntroProActivity activity = start();
        Fragment register = current(activity);
        ((EditText) view(register, R.id.edt_phone_number)).setText("0912345678");
        click(register, R.id.btn_next);
        assertEquals("شماره صحیح وارد کنید.", awaitToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(current(activity) instanceof IntroProRegisterFragment);
    }

    @Test
    public void termsDialogOpensAndClosesAndTheInviteBoxIsSavedOnEachToggle() {
        Fragment register = current(start());
        click(register, R.id.txt_terms);
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        // The dialog shows the terms_services_op text, and its accept button closes it.
        assertEquals(string(R.string.terms_services_op), ((TextView) terms.findViewById(R.id.dialog_textView)).getText().toString());
        terms.findViewById(R.id.btn_accept).performClick();
        assertFalse(terms.isShowing());

        CheckBox invite = view(register, R.id.checkBoxInviteCode);
        for (boolean checked : new boolean[]{true, false, true}) {
            invite.setChecked(checked);
            // The default is !checked, so a toggle that was never written fails the assertion.
            assertEquals(checked, app.getSharedPreferences("farmoon", Context.MODE_PRIVATE).getBoolean("haveInviteCode", !checked));
        }
    }

    @Test
    public void rightCodeLogsInWithTheAppBackendAndOpensMain() {
        IntroProActivity activity = start();
        IntroProConfirmOtpFragment confirm = register(activity, PHONE);
        // Uses the code the stub issued for PHONE.
        confirm(confirm, otps.get(PHONE));

        await("login", () -> SpManager.isLogin(app));
        // The app backend records which phone each token belongs to; the token saved by SpManager
        // must map back to PHONE.
        Map<String, String> appTokens = field(appBackend, "appTokens");
        assertEquals(PHONE, appTokens.get(SpManager.getToken(app)));
        assertEquals(string(R.string.login_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyOrWrongCodeShowsItsMessageAndStays() {
        IntroProActivity activity = start();
        IntroProConfirmOtpFragment confirm = register(activity, PHONE);
        // An empty code is refused synchronously with empty_otp, so no await is needed.
        confirm(confirm, "");
        assertEquals(string(R.string.empty_otp), ShadowToast.getTextOfLatestToast());

        // Picks a code that differs from the issued one: "1111" if the issued code is "0000",
        // otherwise "0000".
        confirm(confirm, otps.get(PHONE).equals("0000") ? "1111" : "0000");
        assertEquals("کد تایید اشتباه است.", awaitToast());
        assertFalse(SpManager.isLogin(app));
        assertTrue(current(activity) instanceof IntroProConfirmOtpFragment);
    }

    @Test
    public void appBackendErrorsShowTheirToastAndStay() throws Exception {
        // The stub's public zenvadexUser field holds a token-to-user function; each case swaps it
        // and the finally block puts the original back.
        java.lang.reflect.Field lookup = appBackend.getClass().getField("zenvadexUser");
        Object original = lookup.get(appBackend);
        Map<String, Object> otherPhone = new HashMap<>();
        otherPhone.put("phone_number", "09350000000");
        // A user with another phone number gives wrong_otp, a null user gives user_does_not_exist,
        // and both a runtime exception and an UncheckedIOException give network_error.
        Object[][] cases = {
                {(Function<String, Object>) token -> otherPhone, string(R.string.wrong_otp)},
                {(Function<String, Object>) token -> null, string(R.string.user_does_not_exist)},
                {(Function<String, Object>) token -> {
                    throw new IllegalStateException("broken");
                }, string(R.string.network_error)},
                {(Function<String, Object>) token -> {
                    throw new UncheckedIOException(new IOException("zenvadex down"));
                }, string(R.string.network_error)}};
        try {
            for (Object[] entry : cases) {
                // Each case re-initializes the SDK so it starts from fresh SDK state.
                SdkReset.initialize(RuntimeEnvironment.getApplication());
                lookup.set(appBackend, entry[0]);
                IntroProActivity activity = start();
                IntroProConfirmOtpFragment confirm = register(activity, PHONE);
                confirm(confirm, otps.get(PHONE));
                assertEquals(entry[1], awaitToast());
                assertFalse(SpManager.isLogin(app));
                assertFalse(activity.isFinishing());
                // Besides the toast, each failure must leave the user logged out, the activity
                // open and the progress dialog closed.
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            // Restores the original lookup even when an assertion in a case fails.
            lookup.set(appBackend, original);
        }
    }

    @Test
    public void autoReadSmsFillsTheCodeAndChangeNumberGoesBack() {
        IntroProActivity activity = start();
        IntroProConfirmOtpFragment confirm = register(activity, PHONE);
        // A SUCCESS broadcast whose message text contains the issued code; the receiver takes the
        // first 4 to 6 digit run from it.
        activity.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> کد ورود شما: " + otps.get(PHONE) + "\nFA+9qCX9VSu"));
        // Delivery and filling in the code go through the looper, so the field is polled.
        await("code filled in", () -> otps.get(PHONE).equals(((EditText) view(confirm, R.id.edt_otp)).getText().toString()));

        // The change-number link returns to the register step.
        click(confirm, R.id.txt_change_number);
        assertTrue(current(activity) instanceof IntroProRegisterFragment);
    }
}
