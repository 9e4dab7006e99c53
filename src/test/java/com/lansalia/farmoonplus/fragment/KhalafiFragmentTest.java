/*
 * Exercises the plate inquiry home screen (KhalafiFragment) against stub servers. It covers car
 * and motorcycle barcode queries, failure dialogs for server status codes, input checks, saved
 * plaque slots, the scanner, contacts and help entries, and home rows gated by premium and
 * location permission. Most steps type into a field, fire an editor action, then poll with until()
 * for the next fragment or dialog. Barcodes travel between screens through static fields on
 * ContactAdapter and SimpleScannerActivity and through SpManager. Those static fields are
 * therefore reset after each test.
 */
package com.lansalia.farmoonplus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.buyPremium;
import static testsupport.Screens.closePurchaseSheet;
import static testsupport.Screens.current;
import static testsupport.Screens.dialog;
import static testsupport.Screens.home;
import static testsupport.Screens.idle;
import static testsupport.Screens.text;
import static testsupport.Screens.toast;
import static testsupport.Screens.until;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.activity.SimpleScannerActivity;
import com.lansalia.farmoonplus.adapter.ContactAdapter;
import com.lansalia.farmoonplus.fragment.car_mode.ParkPlaceFragment;
import com.lansalia.farmoonplus.util.BarcodePlaque;
import com.lansalia.farmoonplus.util.SpManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
public class KhalafiFragmentTest {

    /**
     * Runs after every test. A barcode left in these static fields could otherwise prefill the
     * form of the next test's home screen.
     */
    @After
    public void clearSharedBarcodes() {
        ContactAdapter.BARCODE = null;
        SimpleScannerActivity.barcodData = null;
    }

    /**
     * Submits a barcode as the keyboard would, with setText and then IME_ACTION_NEXT. The
     * badLengths test shows the action matters: the same seven digits sent with DONE raise no
     * toast.
     */
    static void query(MainActivity activity, int field, String barcode) {
        TextView edit = activity.findViewById(field);
        edit.setText(barcode);
        edit.onEditorAction(EditorInfo.IME_ACTION_NEXT);
    }

    /**
     * Also used by KhalafiResultTest. It queries a car barcode and returns once the result
     * fragment is shown.
     */
    static KhalafiResultMy_Webservice result(MainActivity activity, String barcode) {
        query(activity, R.id.editKhalafi, barcode);
        return until(activity, KhalafiResultMy_Webservice.class);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void savePlaques(BarcodePlaque... plaques) {
        SpManager.setUserPenalties(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(plaques)));
    }

    @Test
    public void inquiryAnswersOpenTheirScreens() {
        MainActivity activity = home();
        // A barcode ending in a letter leads to the inquiry-failed KhalafiDialog, tagged Sample
        // Fragment. The dialog shows the barcode upper-cased, so 1234567a appears as 1234567A.
        query(activity, R.id.editKhalafi, "1234567a");
        until("inquiry failed dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("Sample Fragment") != null);
        KhalafiDialog failed = (KhalafiDialog) activity.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
        assertTrue(text(failed.getView(), R.id.dialog_textView).contains("1234567A"));
        failed.dismiss();

        // This barcode gets the no-violation text in a plain dialog instead of the result screen.
        query(activity, R.id.editKhalafi, "87654321");
        until("no violation", () -> dialog().isShowing() && dialog().findViewById(R.id.dialog_textView) != null
                && string(R.string.no_takhalof).equals(((TextView) dialog().findViewById(R.id.dialog_textView)).getText().toString()));
        dialog().dismiss();

        ((RadioButton) activity.findViewById(R.id.radio_motor)).setChecked(true);
        // A motorcycle query sends the ten digits with an M prefix. For example, 1234567890 is
        // sent as M1234567890, and the result plate shows its first three digits as ۱۲۳ and the
        // next five as ۴۵۶۷۸.
        query(activity, R.id.edt_khalafi_motor, "1234567890");
        KhalafiResultMy_Webservice result = until(activity, KhalafiResultMy_Webservice.class);
        assertEquals("M1234567890", result.getArguments().getString("barcode"));
        assertEquals("۱۲۳", text(result.getView(), R.id.textPlaque1_motor));
        assertEquals("۴۵۶۷۸", text(result.getView(), R.id.textPlaque2_motor));
    }

    @Test
    public void serviceFailuresOpenTheirDialogs() {
        // Insertion order fixes the order in which the status codes are tried. A null value
        // expects the inquiry-failed dialog, and a string expects a plain dialog with exactly that
        // text.
        Map<Integer, String> answers = new LinkedHashMap<>();
        answers.put(500, null);
        answers.put(502, null);
        answers.put(0, null); // no answer: the other codes' branch
        answers.put(503, string(R.string.gadget_khalafi_unavailable_service_error));
        // The outages map comes from the stub server returned by start(). Each loop pass puts the
        // next code under penalties before querying.
        Map<String, Integer> outages = StubServers.field(StubServers.field(StubServers.start(), "app"), "outages");
        MainActivity activity = home();
        try {
            for (Map.Entry<Integer, String> answer : answers.entrySet()) {
                outages.put("penalties", answer.getKey());
                query(activity, R.id.editKhalafi, "12345678");
                if (answer.getValue() == null) {
                    until("inquiry failed dialog " + answer.getKey(), () -> activity.getSupportFragmentManager().findFragmentByTag("Sample Fragment") != null);
                    KhalafiDialog failed = (KhalafiDialog) activity.getSupportFragmentManager().findFragmentByTag("Sample Fragment");
                    assertTrue(text(failed.getView(), R.id.dialog_textView).contains("12345678"));
                    failed.dismiss();
                    // Idling after dismiss lets the dialog fragment be removed. Otherwise the next
                    // pass's until() could find the stale dialog by its tag.
                    idle();
                } else {
                    until("unavailable dialog", () -> dialog().isShowing() && dialog().findViewById(R.id.dialog_textView) != null
                            && answer.getValue().equals(((TextView) dialog().findViewById(R.id.dialog_textView)).getText().toString()));
                }
            }
        } finally {
            // Cleared in finally so the outage does not outlive this test even when an assertion
            // fails.
            outages.clear();
        }
    }

    @Test
    public void badLengthsNoNetworkAndNonPremiumAreStopped() {
        MainActivity activity = home();
        // Seven digits are rejected with the car recognition toast, while the eight-digit car
        // barcodes in the other tests go through. The motorcycle field likewise rejects seven
        // digits and accepts ten.
        query(activity, R.id.editKhalafi, "1234567");
        assertEquals(string(R.string.khalafi_edit_recognition), toast());
        ((RadioButton) activity.findViewById(R.id.radio_motor)).setChecked(true);
        query(activity, R.id.edt_khalafi_motor, "1234567");
        assertEquals(string(R.string.khalafi_motor_edit_recognition), toast());

        // Checking the motor radio hid the car field, showed the motor row and unchecked the car
        // radio.
        assertEquals(View.GONE, activity.findViewById(R.id.editKhalafi).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_khalafi_motor).getVisibility());
        assertFalse(((RadioButton) activity.findViewById(R.id.radio_car)).isChecked());
        ((RadioButton) activity.findViewById(R.id.radio_car)).setChecked(true);
        ((RadioButton) activity.findViewById(R.id.radio_motor)).setChecked(true);
        // Switching type clears the field of the type now shown, so the rejected seven digits do
        // not survive a round trip.
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.edt_khalafi_motor));
        ((RadioButton) activity.findViewById(R.id.radio_car)).setChecked(true);
        assertFalse(((RadioButton) activity.findViewById(R.id.radio_motor)).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.linear_khalafi_motor).getVisibility());
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.editKhalafi));
        TextView edit = activity.findViewById(R.id.editKhalafi);
        edit.setText("1234567");
        ShadowToast.reset();
        // Fired with DONE rather than NEXT, so no toast is expected.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(0, ShadowToast.shownToastCount());
        // With no active network, even a valid eight-digit barcode stops at the no-internet toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        query(activity, R.id.editKhalafi, "12345678");
        assertEquals(string(R.string.noInternet), toast());

        // Without premium, the inquiry button is expected to bring up the purchase sheet.
        activity.findViewById(R.id.estelamKhalafi).performClick();
        closePurchaseSheet();
    }

    @Test
    public void savedPlaqueSlotsShowTheLastResultsAndQuery() {
        MainActivity empty = home();
        // With nothing saved, tapping a plaque slot only toasts that the slot is empty.
        empty.findViewById(R.id.textPlaque1_car).performClick();
        assertEquals(string(R.string.plaque_empty), toast());

        // The slots follow list order. The first entry fills the car slot: 12ب34567 shows its last
        // two digits as ۶۷ and the rest as ۱۲ب۳۴۵. The second entry, a motor plate, fills the
        // second motor slot.
        savePlaques(new BarcodePlaque("12345678", "12ب34567"), new BarcodePlaque("M1234567890", "123_45678"), new BarcodePlaque("87654321", "87ج65432"));
        MainActivity activity = home();
        View root = activity.getWindow().getDecorView();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.constraint_pelak_car).getVisibility());
        assertEquals("۶۷", text(root, R.id.textPlaque1_car));
        assertEquals("۱۲ب۳۴۵", text(root, R.id.textPlaque2_car));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.constraint_pelak_motor_two).getVisibility());
        assertEquals("۴۵۶۷۸", text(root, R.id.textPlaque2_motor_Two));

        // Tapping the saved motor slot puts the barcode without its M into the motor field. It
        // then queries the full M-prefixed barcode.
        activity.findViewById(R.id.constraint_pelak_motor_two).performClick();
        assertEquals("1234567890", text(root, R.id.edt_khalafi_motor));
        assertEquals("M1234567890", until(activity, KhalafiResultMy_Webservice.class).getArguments().getString("barcode"));
    }

    @Test
    public void scannerContactsAndHelpFillTheBarcode() {
        // The scanner is driven directly. An M-prefixed result finishes the scanner, and home then
        // opens in motor mode with the digits after the M, carried by the static barcodData field.
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class).setup().get();
        scanner.handleResult(new Result("M123456789", null, null, BarcodeFormat.CODE_128));
        assertTrue(scanner.isFinishing());
        MainActivity activity = home();
        assertTrue(((RadioButton) activity.findViewById(R.id.radio_motor)).isChecked());
        assertEquals("123456789", text(activity.getWindow().getDecorView(), R.id.edt_khalafi_motor));
        // Cleared by hand so the scanned barcode does not refill the form when home is shown again
        // later in this test.
        SimpleScannerActivity.barcodData = null;

        savePlaques(new BarcodePlaque("12345678", "12ب34567"));
        // The contacts list shows the saved plaques. Tapping its single row returns to
        // KhalafiFragment. The car field is checked only after the main looper is advanced one
        // second.
        activity.findViewById(R.id.img_karts).performClick();
        ContactsFragment contacts = until(activity, ContactsFragment.class);
        RecyclerView plaques = contacts.getView().findViewById(R.id.recycler_view);
        until("saved plaque row", () -> plaques.getChildCount() == 1);
        plaques.getChildAt(0).performClick();
        until(activity, KhalafiFragment.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("12345678", text(activity.getWindow().getDecorView(), R.id.editKhalafi));

        activity.findViewById(R.id.imgHelpKhalafi).performClick();
        HelpFragment help = until(activity, HelpFragment.class);
        // The help fragment's root view is an ImageView, and its drawable must have been created
        // from barcode_help.
        assertEquals(R.drawable.barcode_help, shadowOf(((ImageView) help.getView()).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void homeRowsOpenTheirScreensBehindPremiumAndPermission() {
        MainActivity activity = home();
        RecyclerView rows = current(activity).getView().findViewById(R.id.recycler_view);
        // Waits for all five row views before clicking by position. Position 4 is the negative
        // points row.
        until("five rows", () -> rows.getChildCount() == 5);
        assertEquals(string(R.string.row_negative_points), text(rows.getChildAt(4), R.id.txt_main_name));

        // Row 1 brings up the purchase sheet for a user without premium.
        rows.getChildAt(1).performClick();
        closePurchaseSheet();

        rows.getChildAt(2).performClick();
        // Without location permission, row 2 requests it. Only the low 16 bits are compared
        // because a request made from a fragment reaches the activity with an index in the upper
        // bits.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, asked.requestCode & 0xffff);
        // both permissions granted, with a place parked: one choice dialog
        SpManager.setIsParked(activity, true);
        int shown = ShadowDialog.getShownDialogs().size();
        // Granting both permissions while a place is parked must show exactly one new dialog,
        // counted against the dialogs already shown.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        dialog().dismiss();
        SpManager.setIsParked(activity, false);
        // With permission granted and nothing parked, row 2 reaches the premium check instead and
        // brings up the purchase sheet.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        rows.getChildAt(2).performClick();
        closePurchaseSheet();

        // With a parked place, row 2 opens a dialog whose yes button offers a new park. Its no
        // button starts a chooser whose inner intent is a geo URI beginning with the saved
        // latitude, here geo:35.7.
        SpManager.setIsParked(activity, true);
        SpManager.setLatitude(activity, "35.7");
        SpManager.setLongitude(activity, "51.4");
        rows.getChildAt(2).performClick();
        assertEquals(string(R.string.new_park), text(dialog().getWindow().getDecorView(), R.id.btn_yes));
        dialog().findViewById(R.id.btn_no).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData().toString().startsWith("geo:35.7"));

        // Row 0 opens the speedometer without premium.
        rows.getChildAt(0).performClick();
        until(activity, SpeedometerFragment.class);
    }

    @Test
    public void premiumOpensTheInquiryButtonAndRowsAndParkingSavesThePlace() throws Exception {
        MainActivity activity = home();
        // After premium is bought, the inquiry button queries the typed barcode instead of showing
        // the purchase sheet. Row 4 then opens GovahinameFragment with the back arrow visible.
        buyPremium(activity);
        ((TextView) activity.findViewById(R.id.editKhalafi)).setText("12345678");
        activity.findViewById(R.id.estelamKhalafi).performClick();
        until(activity, KhalafiResultMy_Webservice.class);
        activity.onBackPressed();
        RecyclerView rows = until(activity, KhalafiFragment.class).getView().findViewById(R.id.recycler_view);
        until("five rows", () -> rows.getChildCount() == 5);
        rows.getChildAt(4).performClick();
        until(activity, GovahinameFragment.class);
        assertEquals(View.VISIBLE, activity.img_back.getVisibility());
        activity.onBackPressed();
        until(activity, KhalafiFragment.class);

        // Granting location and simulating a fix lets row 2 open ParkPlaceFragment. Saving there
        // stores the parked flag and the fix's latitude as the string 35.7.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7);
        here.setLongitude(51.4);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // The list is looked up again from the current fragment rather than reusing rows from
        // before the back navigation.
        RecyclerView again = current(activity).getView().findViewById(R.id.recycler_view);
        until("five rows", () -> again.getChildCount() == 5);
        again.getChildAt(2).performClick();
        until(activity, ParkPlaceFragment.class).getView().findViewById(R.id.btn_save_park).performClick();
        assertTrue(SpManager.isParked(activity));
        assertEquals("35.7", SpManager.getLatitude(activity));
        assertEquals(string(R.string.park_saved), toast());
    }
}
