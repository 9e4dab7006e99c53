/*
 * Lets the user enter a car or motorcycle barcode and look up its penalties, and shows up to two
 * saved plaques as shortcuts that fill the form and start the lookup. onCreateView binds the
 * views, sets the listeners, builds the row list, prefills the form from a barcode left in
 * ContactAdapter.BARCODE, and draws the saved plaques from SpManager. A lookup goes from
 * getKhalafi, which checks the length and the network, to getUserPenaltiesData, which posts the
 * barcode and passes the HTTP code to handleResponseCode. That method then opens a result
 * fragment, a retry dialog or a plain message. The two radio buttons pick the mode, and checking
 * one clears that mode's field, so every caller sets the radio before the text. The fragment also
 * takes the location-permission result and offers the park flow.
 */
package com.lansalia.farmoonplus.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.activity.SimpleScannerActivity;
import com.lansalia.farmoonplus.adapter.ContactAdapter;
import com.lansalia.farmoonplus.adapter.KhalafiRecyclerAdapter;
import com.lansalia.farmoonplus.application.App;
import com.lansalia.farmoonplus.connection.LeaderBoardOkHttpConnection;
import com.lansalia.farmoonplus.fragment.car_mode.ParkPlaceFragment;
import com.lansalia.farmoonplus.model.Information;
import com.lansalia.farmoonplus.util.BarcodePlaque;
import com.lansalia.farmoonplus.util.BaseUtility;
import com.lansalia.farmoonplus.util.CustomToast;
import com.lansalia.farmoonplus.util.FireBaseUtility;
import com.lansalia.farmoonplus.util.FontUtil;
import com.lansalia.farmoonplus.util.MapSelectionUtility;
import com.lansalia.farmoonplus.util.NetworkUtil;
import com.lansalia.farmoonplus.util.SpManager;
import com.lansalia.farmoonplus.util.TinyDB;
import com.lansalia.farmoonplus.util.Utility;
import com.lansalia.farmoonplus.util.Views.CustomDialog;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * One instance serves as the click, editor-action and checked-change listener for all its widgets,
 * so each callback tells its sources apart by view id.
 */
public class KhalafiFragment extends Fragment implements View.OnClickListener, TextView.OnEditorActionListener, CompoundButton.OnCheckedChangeListener {
    private AutoCompleteTextView editKhalafi, edt_khalafi_motor;
    private Button estelamKhalafi;
    private ImageView imgHelpKhalafi, imgBarcode, img_karts;
    private KhalafiResultMy_Webservice khalafiResultMy_webservice;
    private LinearLayout linear_khalafi_motor;
    private RadioButton radio_car, radio_motor;
    private RecyclerView recyclerView;
    private ConstraintLayout constraint_pelak_motor,constraint_pelak_car,constraint_pelak_car_two,constraint_pelak_motor_two;
    private TextView textPlaque1_motor, textPlaque2_motor,textPlaque1_car, textPlaque2_car, textPlaque1_car_two, textPlaque2_car_two,textPlaque1_motor_Two,textPlaque2_motor_Two;


    /**
     * The host activity, captured in onCreateView before the views are set up, so the row list,
     * toasts, dialogs and SpManager reads can use it.
     */
    private Activity context;
    /**
     * Holds the latest message dialog; showDialog replaces it on each call so the OK button can
     * dismiss its own dialog.
     */
    private Dialog noKhalafiDialog = null;
    /**
     * Created once in initViews and reused by parkCar and the park dialog, so both open the same
     * instance.
     */
    private ParkPlaceFragment parkPlaceFragment;
    private Bundle bundle;

    private TinyDB tinydb;
    /**
     * Saved plaques loaded from SpManager; index 0 feeds the first slot and index 1 the second,
     * and it may be null or empty.
     */
    private ArrayList<BarcodePlaque> barcodes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host is cast to MainActivity here and in the other lifecycle methods, so this
        // fragment only works inside that activity.
        View view = inflater.inflate(R.layout.khalafi_fragment, container, false);
        ((MainActivity) getActivity()).changeLocale();
        ((MainActivity) getActivity()).showImageForum();
        ((MainActivity) getActivity()).checkCurrentFragment(this);
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.app_name));

        // context must be set before setRecyclerAdapter, which passes it to the layout manager and
        // the adapter.
        context = getActivity();

        initViews(view);
        setWidgetListeners();
        setRecyclerAdapter();
        setEditKhalafiText();

        // Loaded after the views are bound because getBarcodes writes plaque text into views found
        // by initViews.
        barcodes = SpManager.getUserPenalties(context);
        getBarcodes();

        return view;
    }

    /**
     * Binds each widget by id and makes sure the park fragment exists before any park action can
     * ask for it.
     */
    private void initViews(View view) {
        editKhalafi = view.findViewById(R.id.editKhalafi);
        edt_khalafi_motor = view.findViewById(R.id.edt_khalafi_motor);

        linear_khalafi_motor = view.findViewById(R.id.linear_khalafi_motor);

        estelamKhalafi = view.findViewById(R.id.estelamKhalafi);
        imgHelpKhalafi = view.findViewById(R.id.imgHelpKhalafi);
        imgBarcode = view.findViewById(R.id.imgBarcode);
        img_karts = view.findViewById(R.id.img_karts);
        recyclerView = view.findViewById(R.id.recycler_view);

        radio_motor = view.findViewById(R.id.radio_motor);
        radio_car = view.findViewById(R.id.radio_car);

        textPlaque1_car = view.findViewById(R.id.textPlaque1_car);
        textPlaque2_car = view.findViewById(R.id.textPlaque2_car);
        textPlaque1_car_two = view.findViewById(R.id.textPlaque1_car_two);
        textPlaque2_car_two = view.findViewById(R.id.textPlaque2_car_two);

        constraint_pelak_car = view.findViewById(R.id.constraint_pelak_car);
        constraint_pelak_car_two = view.findViewById(R.id.constraint_pelak_car_two);

        constraint_pelak_motor = view.findViewById(R.id.constraint_pelak_motor);
        textPlaque1_motor = view.findViewById(R.id.textPlaque1_motor);
        textPlaque2_motor = view.findViewById(R.id.textPlaque2_motor);

        constraint_pelak_motor_two = view.findViewById(R.id.constraint_pelak_motor_two);
        textPlaque1_motor_Two = view.findViewById(R.id.textPlaque1_motor_Two);
        textPlaque2_motor_Two = view.findViewById(R.id.textPlaque2_motor_Two);

        if (parkPlaceFragment == null) {
            parkPlaceFragment = new ParkPlaceFragment();
        }
        ((MainActivity) getActivity()).img_shop.setVisibility(View.VISIBLE);

        ((MainActivity) getActivity()).bottomNavigationView.setSelectedItemId(R.id.navigation_home);
    }

    /**
     * Registers this fragment on every clickable plaque part, the container and both text views,
     * so a tap anywhere on a slot reaches the same onClick case.
     */
    private void setWidgetListeners() {
        estelamKhalafi.setOnClickListener(this);
        imgHelpKhalafi.setOnClickListener(this);
        imgBarcode.setOnClickListener(this);
        img_karts.setOnClickListener(this);

        editKhalafi.setOnEditorActionListener(this);
        edt_khalafi_motor.setOnEditorActionListener(this);

        radio_motor.setOnCheckedChangeListener(this);
        radio_car.setOnCheckedChangeListener(this);

        constraint_pelak_car_two.setOnClickListener(this);
        constraint_pelak_car.setOnClickListener(this);

        textPlaque2_car.setOnClickListener(this);
        textPlaque1_car.setOnClickListener(this);

        textPlaque1_car_two.setOnClickListener(this);
        textPlaque2_car_two.setOnClickListener(this);

        textPlaque1_motor.setOnClickListener(this);
        textPlaque2_motor.setOnClickListener(this);

        textPlaque2_motor_Two.setOnClickListener(this);
        textPlaque1_motor_Two.setOnClickListener(this);

        constraint_pelak_motor_two.setOnClickListener(this);
        constraint_pelak_motor.setOnClickListener(this);




    }

    /**
     * The home rows, in the order KhalafiRecyclerAdapter's click switch expects.
     */
    private void setRecyclerAdapter() {
        // The rows are added in a fixed order, and that order is the one the adapter's click
        // handling relies on.
        ArrayList<Information> rows = new ArrayList<>();
        rows.add(row(R.string.row_speedometer, R.drawable.ic_row_speedometer));
        rows.add(row(R.string.row_driving_test, R.drawable.ic_row_driving_test));
        rows.add(row(R.string.row_parking, R.drawable.ic_row_parking));
        rows.add(row(R.string.row_car_price, R.drawable.ic_row_car_price));
        rows.add(row(R.string.row_negative_points, R.drawable.ic_row_negative_points));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter also gets this fragment, so it can call back into it from a row click.
        recyclerView.setAdapter(new KhalafiRecyclerAdapter(rows, context, this));
    }

    /**
     * Resolves the title resource to a string right away, so each row holds text and a drawable
     * id, not two resource ids.
     */
    private Information row(int title, int icon) {
        Information information = new Information();
        information.title = getString(title);
        information.iconId = icon;
        return information;
    }

    /**
     * Reads a static field that is shared with ContactAdapter, which is how a barcode picked on
     * another screen reaches this one.
     */
    private String getBarcode() {
        return ContactAdapter.BARCODE;
    }

    /**
     * A null barcode leaves the form alone, but an empty one takes the car branch. Each branch
     * runs one second later on the thread's Handler, checks the matching radio first, since that
     * clears the field, and only then writes the text. Example: "M12345678" selects motorcycle
     * mode and puts "12345678" in the motor field. replace removes every M or m in the string, not
     * only the first.
     */
    private void setEditKhalafiText() {
        if (getBarcode() != null) {
            if (getBarcode().startsWith("m") || getBarcode().startsWith("M")) {
                new Handler().postDelayed(() -> {
                    radio_car.setChecked(false);
                    radio_motor.setChecked(true);
                    editKhalafi.setVisibility(View.GONE);
                    linear_khalafi_motor.setVisibility(View.VISIBLE);
                    edt_khalafi_motor.setText(getBarcode().replace("M", "").replace("m", ""));
                    edt_khalafi_motor.invalidate();
                    // The shared barcode is reset to an empty string after use, so a later
                    // creation fills the car field with empty text instead of the old value.
                    ContactAdapter.BARCODE = "";
                }, 1000);

            } else {
                // Any barcode not starting with M or m goes here and is written as it stands into
                // the car field.
                new Handler().postDelayed(() -> {
                    radio_motor.setChecked(false);
                    radio_car.setChecked(true);
                    editKhalafi.setVisibility(View.VISIBLE);
                    linear_khalafi_motor.setVisibility(View.GONE);
                    editKhalafi.setText(getBarcode());
                    editKhalafi.invalidate();
                    ContactAdapter.BARCODE = "";
                }, 1000);
            }
        }
    }

    /**
     * The help screen is added on top of the container, not swapped in for it, and goes on the
     * back stack so Back removes it.
     */
    private void showHelpDialog(int drawable) {
        HelpFragment helpFragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putInt("ImageResource", drawable);
        helpFragment.setArguments(args);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, helpFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Only premium users reach the lookup; everyone else gets the purchase dialog.
     */
    private void getPenalties() {
        if (SpManager.isPremiumUser(context)) {
            getKhalafi();
        } else {
            Utility.showDialogPurchase(context);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.estelamKhalafi:
                // The main button is the only lookup path that passes the premium check; the
                // editor action and the plaque taps call getKhalafi directly.
                getPenalties();
                break;

            case R.id.imgHelpKhalafi:
                App.getInstance().sendEvent("خلافی خودرو", "کمک", "کمک");
                showHelpDialog(R.drawable.barcode_help);
                break;

            case R.id.imgBarcode:
                // The scanner leaves its result in SimpleScannerActivity.barcodData, which
                // onResume reads when this fragment comes back into view.
                startActivity(new Intent(getActivity(), SimpleScannerActivity.class));
                break;

            case R.id.img_karts:
                openContactsFragment("KHALAFI");
                break;

            // Slot one takes index 0 in both the car case and the motorcycle case, because
            // showBarcodeOne shows only one of the two first-slot views. Any failure here, such as
            // a null list, a missing index or a null barcode, lands in the catch and shows the
            // empty-plaque toast. setEditKhalafiData runs first, so the form is filled even when
            // checkPlaqueEmpty then declines to query.
            case R.id.constraint_pelak_car:
            case R.id.textPlaque1_car:
            case R.id.textPlaque2_car:
                try {
                    setEditKhalafiData(false, barcodes.get(0).getBarcode().trim());
                    checkPlaqueEmpty(textPlaque2_car,textPlaque1_car);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    CustomToast.getInstance(context).showToast(getResources().getString(R.string.plaque_empty));
                }
                break;

            // Same as slot one, but with index 1 in car mode; a list with a single entry throws
            // IndexOutOfBoundsException, which the catch turns into the toast.
            case R.id.constraint_pelak_car_two:
            case R.id.textPlaque1_car_two:
            case R.id.textPlaque2_car_two:
                try {
                    setEditKhalafiData(false, barcodes.get(1).getBarcode().trim());
                    checkPlaqueEmpty(textPlaque1_car_two,textPlaque2_car_two);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    CustomToast.getInstance(context).showToast(getResources().getString(R.string.plaque_empty));
                }
                break;

            // Motorcycle slot one: isMotor true puts the barcode, minus its M letters, into the
            // motor field.
            case R.id.constraint_pelak_motor:
            case R.id.textPlaque1_motor:
            case R.id.textPlaque2_motor:

                try {
                    setEditKhalafiData(true, barcodes.get(0).getBarcode().trim());
                    checkPlaqueEmpty(textPlaque1_motor,textPlaque2_motor);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    CustomToast.getInstance(context).showToast(getResources().getString(R.string.plaque_empty));
                }
                break;

            // Motorcycle slot two: the barcode at index 1 goes into the motor field.
            case R.id.constraint_pelak_motor_two:
            case R.id.textPlaque1_motor_Two:
            case R.id.textPlaque2_motor_Two:
                try {
                    setEditKhalafiData(true, barcodes.get(1).getBarcode().trim());
                    checkPlaqueEmpty(textPlaque1_motor_Two,textPlaque2_motor_Two);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    CustomToast.getInstance(context).showToast(getResources().getString(R.string.plaque_empty));
                }
                break;

        }
    }

    /**
     * Starts a lookup only when both plaque views hold text that is neither blank nor a single
     * "-". For example "12" and "-" fails and shows the toast. The length checks in getKhalafi
     * still apply afterwards.
     */
    private void checkPlaqueEmpty(TextView t1, TextView t2){
        if ((!t1.getText().toString().trim().isEmpty() && !t1.getText().toString().trim().equals("-")) && (!t2.getText().toString().trim().isEmpty() && !t2.getText().toString().trim().equals("-"))){
            getKhalafi();
        }
        else {
            CustomToast.getInstance(context).showToast(getResources().getString(R.string.plaque_empty));

        }
    }

    /**
     * isMotor true means motorcycle mode. The radios are set before the text for the same
     * reason as in setEditKhalafiText.
     */
    private void setEditKhalafiData(boolean isMotor, String barcode) {

        // The radio is set before the text because onCheckedChanged clears the field of the mode
        // it selects, and the reverse order would wipe the barcode just written.
        if (isMotor) {
            radio_car.setChecked(false);
            radio_motor.setChecked(true);
            editKhalafi.setVisibility(View.GONE);
            linear_khalafi_motor.setVisibility(View.VISIBLE);
            edt_khalafi_motor.setText(barcode.replace("M", "").replace("m", ""));
        } else {
            radio_motor.setChecked(false);
            radio_car.setChecked(true);
            editKhalafi.setVisibility(View.VISIBLE);
            linear_khalafi_motor.setVisibility(View.GONE);
            editKhalafi.setText(barcode);
        }
    }

    /**
     * Shows the shared progress dialog, then posts the JSON from formBody to the penalties
     * endpoint. The callback handles the response code first, then logs the event, then dismisses
     * the dialog.
     */
    private void getUserPenaltiesData() {
        CustomDialog.getInstance().show();
        new LeaderBoardOkHttpConnection().getJson(getResources().getString(R.string.ws_get_user_penalties), (result, responseCode) -> {
            // A screen left meanwhile has nothing to show the answer on.
            if (!isAdded())
                return;
            handleResponseCode(responseCode, result);
            FireBaseUtility.sendEvent("استعلام خلافی");
            CustomDialog.getInstance().dismiss();
        }, "POST", formBody(), getActivity());
    }

    /**
     * The status code alone picks the outcome. 200 opens the result screen with the raw body. 204
     * and 503 each show a fixed message. 400, 500, 502 and any other code open KhalafiDialog with
     * the barcode. Each case logs its own analytics label.
     */
    private void handleResponseCode(int responseCode, String result) {
        switch (responseCode) {
            case 200:
                openKhalafiFragment(result);
                App.getInstance().sendEvent("خلافی خودرو", "خلافی", "خلافی دارد");
                break;
            case 204:
                App.getInstance().sendEvent("خلافی خودرو", "خلافی", "هیچ تخلفی ندارد");
                showDialog(getResources().getString(R.string.no_takhalof));
                break;
            case 400:
                openDialogFragment();
                App.getInstance().sendEvent("خلافی خودرو", "خلافی", "ارور 400");
                break;
            case 500:
                openDialogFragment();
                App.getInstance().sendEvent("خلافی خودرو", "خلافی", "ارور 500");
                break;
            case 502:
                openDialogFragment();
                App.getInstance().sendEvent("خلافی خودرو", "خلافی", "ارور 502");
                break;
            case 503:
                App.getInstance().sendEvent("خلافی خودرو", "خلافی", "ارور اختلال در سایت راهور");
                showDialog(getResources().getString(R.string.gadget_khalafi_unavailable_service_error));
                break;
            default:
                openDialogFragment();
                App.getInstance().sendEvent("خلافی خودرو", "خلافی", "ارور دیفالت");
                break;
        }
    }

    private void openKhalafiFragment(String json) {
        // Stored in a field, while the arguments go in a local bundle that shadows the bundle
        // field.
        khalafiResultMy_webservice = new KhalafiResultMy_Webservice();
        Bundle bundle = new Bundle();
        bundle.putString("data", json);
        // The barcode is built here the same way as in formBody and openDialogFragment: the car
        // field as typed, or "M" plus the motor field, trimmed and upper-cased. Example: motor
        // text " 1234567a " becomes "M1234567A".
        bundle.putString("barcode", radio_car.isChecked() ? editKhalafi.getText().toString().trim().toUpperCase() : "M" + edt_khalafi_motor.getText().toString().trim().toUpperCase());
        khalafiResultMy_webservice.setArguments(bundle);
        // Replaces the container instead of adding on top of it, and the back-stack entry is named
        // "MAIN_FRAGMENT".
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.enter, R.animator.exit)
                .replace(R.id.container, khalafiResultMy_webservice).addToBackStack("MAIN_FRAGMENT").commit();
    }

    /**
     * The body is a one-key JSON object built by string concatenation, for example {"barcode":
     * "M12345678"}, sent as application/json.
     */
    private RequestBody formBody() {
        final MediaType MEDIA_TYPE_JSON
                = MediaType.parse("application/json");
        return RequestBody.create(MEDIA_TYPE_JSON, "{"
                + "\"barcode\": \"" + (radio_car.isChecked() ? editKhalafi.getText().toString().trim().toUpperCase() : "M" + edt_khalafi_motor.getText().toString().trim().toUpperCase()) + "\""
                + "}");
    }

    /**
     * Used for the error codes; the dialog gets the same barcode string the request sent. A
     * failure while showing it, for example after the state is saved, shows the unknown-error
     * toast.
     */
    public void openDialogFragment() {
        try {
            FragmentManager fm = getFragmentManager();
            Bundle bundle = new Bundle();
            bundle.putString("EditKhalafiText", radio_car.isChecked() ? editKhalafi.getText().toString().trim().toUpperCase() : "M" + edt_khalafi_motor.getText().toString().trim().toUpperCase());
            KhalafiDialog dialog = new KhalafiDialog();
            dialog.setArguments(bundle);
            dialog.show(fm, "Sample Fragment");
        } catch (Exception e) {
            e.printStackTrace();
            CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.unknown_error));
        }
    }

    /**
     * Pairs with onResume: the bottom navigation and forum image hidden here are shown again when
     * the fragment resumes.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((MainActivity) getActivity()).hideBottomSheetNavigation();
        ((MainActivity) getActivity()).hideImageForum();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).showBottomSheetNavigation();
        ((MainActivity) getActivity()).img_drawer.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).showImageForum();

        // Only an uppercase "M" prefix selects motorcycle mode here, while setEditKhalafiText also
        // accepts "m". This code does not reset the value, so it is applied again on a later
        // resume while it stays non-null.
        if (SimpleScannerActivity.barcodData != null)
            setEditKhalafiData(SimpleScannerActivity.barcodData.startsWith("M"), SimpleScannerActivity.barcodData);
    }

    /**
     * The "Type" argument tells ContactsFragment which screen asked; here it is always "KHALAFI".
     */
    private void openContactsFragment(String choose) {
        bundle = new Bundle();
        bundle.putString("Type", choose);
        openFragment(new ContactsFragment(), "CONTACTS", bundle);
    }

    /**
     * Arguments are attached before commit, so the fragment has them when it is created. The
     * transaction replaces the container and can be undone with Back.
     */
    private void openFragment(Fragment fragment, String tag, Bundle bundle) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.enter, R.animator.exit)
                .replace(R.id.container, fragment, tag).addToBackStack(null);
        fragment.setArguments(bundle);
        ft.commit();
    }

    /*===========================================>>>>>> alert dialog <<<<<<=====================================*/
    private void showDialog(String message) {
        // The dialog cannot be cancelled by Back or by an outside tap; only OK closes it, and the
        // "no" button is hidden.
        noKhalafiDialog = new Dialog(getActivity());
        noKhalafiDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        noKhalafiDialog.setContentView(R.layout.alertdialog);
        noKhalafiDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        noKhalafiDialog.setCancelable(false);
        ((Button) noKhalafiDialog.findViewById(R.id.btn_yes)).setText(getResources().getString(R.string.ok));
        ((TextView) noKhalafiDialog.findViewById(R.id.dialog_textView)).setText(message);
        ((Button) noKhalafiDialog.findViewById(R.id.btn_yes)).setOnClickListener(v -> noKhalafiDialog.dismiss());
        ((Button) noKhalafiDialog.findViewById(R.id.btn_no)).setVisibility(View.GONE);
        noKhalafiDialog.show();
    }

    /*===========================================>>>>>> request permission result <<<<<<=====================================*/
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // An empty grantResults array, as when the request is cancelled, leaves granted false, so
        // parkCar is not called and no toast appears.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 2 is the request code used by runPermission. A denied entry shows the toast and ends the
        // loop; once every entry is granted, parkCar runs once.
        if (requestCode == 2) {
            boolean granted = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    CustomToast.getInstance(context).showToast("برای استفاده از ویژگی جا پارک این دسترسی لازم است");
                    return;
                }
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                }
            }
            if (granted)
                parkCar();
        }
    }

    /**
     * When SpManager says a car is already parked, the user picks between a new park and
     * navigating to the saved spot; otherwise the park screen opens directly.
     */
    public void parkCar() {
        if (SpManager.isParked(context)) {
            showManualParkOkDialog();
        } else {
            Utility.openPremiumFragments(parkPlaceFragment, context);
        }
    }

    /**
     * Unlike showDialog, this one can be cancelled. Both buttons are given the regular font and
     * 12sp text, and the "no" button is restyled to the shape7 background.
     */
    private void showManualParkOkDialog() {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alertdialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        ((Button) dialog.findViewById(R.id.btn_yes)).setTypeface(FontUtil.getInstance(context).getRegularFont());
        ((Button) dialog.findViewById(R.id.btn_yes)).setText(context.getResources().getString(R.string.new_park));
        ((TextView) dialog.findViewById(R.id.dialog_textView)).setTypeface(FontUtil.getInstance(context).getRegularFont());
        ((TextView) dialog.findViewById(R.id.dialog_textView)).setText(context.getResources().getString(R.string.choose_a_option));
        ((Button) dialog.findViewById(R.id.btn_no)).setTypeface(FontUtil.getInstance(context).getRegularFont());
        ((Button) dialog.findViewById(R.id.btn_no)).setText(context.getResources().getString(R.string.navigate_to_last_location));
        ((Button) dialog.findViewById(R.id.btn_no)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        ((Button) dialog.findViewById(R.id.btn_yes)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        ((Button) dialog.findViewById(R.id.btn_no)).setBackground(ContextCompat.getDrawable(context, R.drawable.shape7));
        ((Button) dialog.findViewById(R.id.btn_no)).setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        ((Button) dialog.findViewById(R.id.btn_no)).setTypeface(FontUtil.getInstance(context).getRegularFont());

        ((Button) dialog.findViewById(R.id.btn_yes)).setOnClickListener(v -> {
            dialog.dismiss();
            // Opens the same park fragment instance kept since initViews.
            Utility.openPremiumFragments(parkPlaceFragment, context);
        });

        ((Button) dialog.findViewById(R.id.btn_no)).setOnClickListener(v -> {
            dialog.dismiss();
            // The saved coordinates are stored as strings and parsed to doubles here before they
            // go to the map picker.
            MapSelectionUtility.showMapSelectionDialog(Double.parseDouble(SpManager.getLatitude(context)), Double.parseDouble(SpManager.getLongitude(context)), context);
        });
        dialog.show();
    }

    /**
     * True only when both coarse and fine location are granted; one of them alone gives false.
     */
    public boolean isPermission() {
        return ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public void runPermission() {
        // The request code 2 must match the check in onRequestPermissionsResult, or the result is
        // ignored.
        requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                2);
    }

    /**
     * Fills the first slot from barcodes.get(i) and first hides both second-slot views, so the
     * caller must draw slot two after this. A motorcycle plaque is split at its first "_":
     * "123_45678" shows "123" in the first view and "45678" in the second, both in Persian digits.
     * A plaque without "_" makes substring(0, -1) throw, and that propagates to getBarcodes'
     * catch.
     */
    private void showBarcodeOne(int i){
        constraint_pelak_motor_two.setVisibility(View.INVISIBLE);
        constraint_pelak_car_two.setVisibility(View.INVISIBLE);
        if (barcodes.get(i).getBarcode().startsWith("M")) {
            constraint_pelak_motor.setVisibility(View.VISIBLE);
            constraint_pelak_car.setVisibility(View.INVISIBLE);
            textPlaque2_motor.setText(BaseUtility.convertToPersianDigits(barcodes.get(i).getPlaque().substring(barcodes.get(i).getPlaque().indexOf("_") + 1)));
            textPlaque1_motor.setText(BaseUtility.convertToPersianDigits(barcodes.get(i).getPlaque().substring(0, barcodes.get(i).getPlaque().indexOf("_"))));
        } else {
            constraint_pelak_motor.setVisibility(View.INVISIBLE);
            constraint_pelak_car.setVisibility(View.VISIBLE);

            // A car plaque that contains this marker takes characters 10–11 for the first view and
            // 17–19 plus a symbol for the second. Each substring has its own try, so a short
            // plaque leaves only that view unchanged.
            if (barcodes.get(i).getPlaque().contains("ان")) {
                try {
                    textPlaque1_car.setText(BaseUtility.convertToPersianDigits(barcodes.get(i).getPlaque().substring(10, 12)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    textPlaque2_car.setText(BaseUtility.convertToPersianDigits(barcodes.get(i).getPlaque().substring(17, 20) + " ♿"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                try {

                    // Plain car plaque: characters 6–7 go to the first view and 0–5 to the second.
                    // Example: "12345678" shows "78" and "123456".
                    textPlaque1_car.setText(BaseUtility.convertToPersianDigits(barcodes.get(i).getPlaque().substring(6, 8)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    textPlaque2_car.setText(BaseUtility.convertToPersianDigits(barcodes.get(i).getPlaque().substring(0, 6)));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void getBarcodes() {
        try {
            // The whole layout pass sits in one try, so an error in any slot stops the drawing and
            // leaves the remaining views as they were.
            if(barcodes != null){
                // Sizes 0 and 1 are handled apart; two or more fill both slots from the first two.
                // A null list skips the switch, so the slots stay as the layout defines them.
                switch (barcodes.size()){
                    case 0:
                        constraint_pelak_motor.setVisibility(View.INVISIBLE);
                        constraint_pelak_car.setVisibility(View.INVISIBLE);

                        constraint_pelak_motor_two.setVisibility(View.INVISIBLE);
                        constraint_pelak_car_two.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        showBarcodeOne(0);
                        break;
                    case 2:
                    default:
                        showBarcodeOne(0);
                        // Slot two repeats the slot-one rules for barcodes.get(1), applied after
                        // showBarcodeOne hid both second-slot views.
                        if (barcodes.get(1).getBarcode().startsWith("M")) {
                            constraint_pelak_motor_two.setVisibility(View.VISIBLE);
                            constraint_pelak_car_two.setVisibility(View.INVISIBLE);
                            // Same "_" split as in showBarcodeOne: the part after the first
                            // underscore goes in the second view and the part before it in the
                            // first.
                            textPlaque2_motor_Two.setText(BaseUtility.convertToPersianDigits(barcodes.get(1).getPlaque().substring(barcodes.get(1).getPlaque().indexOf("_") + 1)));
                            textPlaque1_motor_Two.setText(BaseUtility.convertToPersianDigits(barcodes.get(1).getPlaque().substring(0, barcodes.get(1).getPlaque().indexOf("_"))));
                        } else {
                            constraint_pelak_motor_two.setVisibility(View.INVISIBLE);
                            constraint_pelak_car_two.setVisibility(View.VISIBLE);

                            // Same fixed character ranges as slot one, with the same per-view try
                            // so a short plaque leaves just one view unchanged.
                            if (barcodes.get(1).getPlaque().contains("ان")) {
                                try {
                                    textPlaque1_car_two.setText(BaseUtility.convertToPersianDigits(barcodes.get(1).getPlaque().substring(10, 12)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    textPlaque2_car_two.setText(BaseUtility.convertToPersianDigits(barcodes.get(1).getPlaque().substring(17, 20) + " ♿"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {
                                try {

                                    textPlaque1_car_two.setText(BaseUtility.convertToPersianDigits(barcodes.get(1).getPlaque().substring(6, 8)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    textPlaque2_car_two.setText(BaseUtility.convertToPersianDigits(barcodes.get(1).getPlaque().substring(0, 6)));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the length of the active mode's field before the network. A car barcode must be 8 or
     * 9 characters and a motorcycle one 8, 9 or 10, counted without the "M" that the request adds.
     * Example: a 7-character car entry shows the recognition toast and sends nothing.
     */
    private void getKhalafi() {
        if (radio_car.isChecked()) {
            if (editKhalafi.getText().toString().trim().length() == 8
                    || editKhalafi.getText().toString().trim().length() == 9) {
                if (NetworkUtil.getInstance(getActivity()).haveNetworkConnection()) {
                    // The request starts before the keyboard is hidden, and hideKeyboard sits in
                    // its own try so its failure cannot block a request already sent.
                    getUserPenaltiesData();
                    try {
                        hideKeyboard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.noInternet));
                }
            } else {
                CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.khalafi_edit_recognition));
            }
        } else {
            // The motor field holds the barcode without its "M", which is why 10 characters are
            // accepted here and not in car mode.
            if (edt_khalafi_motor.getText().toString().trim().length() == 8
                    || edt_khalafi_motor.getText().toString().trim().length() == 9
                    || edt_khalafi_motor.getText().toString().trim().length() == 10) {
                if (NetworkUtil.getInstance(getActivity()).haveNetworkConnection()) {
                    getUserPenaltiesData();
                    try {
                        hideKeyboard();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.noInternet));
                }
            } else {
                CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.khalafi_motor_edit_recognition));
            }
        }
    }

    private void hideKeyboard() {
        // isAcceptingText is only a hint that the keyboard is open. getCurrentFocus can return
        // null, which is why getKhalafi wraps this call.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) { // verify if the soft keyboard is open
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the Next action starts a lookup and returns true to consume the event; any other
        // action returns false and keeps the default handling.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            getKhalafi();
            return true;
        }
        return false;
    }

    /**
     * The two radios are kept exclusive here by hand. Only the newly checked one acts; the
     * callback with isChecked false is ignored. Selecting a mode clears that mode's field, which
     * is why callers set the radio before the text.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // setChecked on the other radio fires this callback again with isChecked false, and that
        // call does nothing, so the two radios do not loop.
        if (compoundButton.getId() == R.id.radio_motor) {
            if (isChecked) {
                radio_car.setChecked(false);
                edt_khalafi_motor.setText("");
                edt_khalafi_motor.setText("");
                editKhalafi.setVisibility(View.GONE);
                linear_khalafi_motor.setVisibility(View.VISIBLE);
            }
        } else if (compoundButton.getId() == R.id.radio_car) {
            if (isChecked) {
                radio_motor.setChecked(false);
                // Switching to car mode empties the car field and leaves the motor text, now
                // hidden, in place.
                editKhalafi.setText("");
                editKhalafi.setVisibility(View.VISIBLE);
                linear_khalafi_motor.setVisibility(View.GONE);
            }
        }
    }

}
