/*
 * Collects a mobile number and four plate parts, checks them, and sends a GET debt inquiry in
 * which the plate letter is replaced by a two-digit code. A non-empty parsed result opens
 * TollDebtFragment with the plate and the debts. An empty result shows a toast, and a null
 * response shows an error. On each click the code assembles plack and mobile, runs checkInputs,
 * then runs sendData, which calls getPlaqueText to build the request plate and plaqueModel before
 * the response arrives.
 */
package com.lansalia.farmoonplus.tool_pelak_new;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.application.App;
import com.lansalia.farmoonplus.connection.LeaderBoardOkHttpConnection;
import com.lansalia.farmoonplus.toll_pelak.PlaqueModel;
import com.lansalia.farmoonplus.util.BaseUtility;
import com.lansalia.farmoonplus.util.CustomToast;
import com.lansalia.farmoonplus.util.JSONParser;
import com.lansalia.farmoonplus.util.Utility;
import com.lansalia.farmoonplus.util.Views.CustomDialog;

import java.util.ArrayList;

public class TollPelakFragment extends Fragment {

    private EditText phoneEdittext;
    private EditText textPlaque1;
    private EditText textPlaque2;
    private EditText textPlaque3;
    private EditText textPlaque4;
    /**
     * Both are rebuilt on every button click; plack is read only by checkInputs.
     */
    private String mobile = "", plack = "";
    private int page = 1, pageSize = 100;
    private TextView estelamavarezBtn;
    private Dialog dialog = null;
    private ArrayList<TollDeptModel> tollDeptModels;
    private PlaqueModel plaqueModel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_toll_pelake, container, false);

        // Sent every time the view is created, including on return from the back stack.
        App.getInstance().sendEvent("پلاک خودرو", "پلاک خودرو", "استعلام عوارض پارک");

        ((MainActivity) getActivity()).setToolbarText("عوارض تردد به طرح");

        initViews(view);
        setWidgetListener();

        return view;
    }



    private void setWidgetListener() {

        estelamavarezBtn.setOnClickListener(v -> {
            // Part 2 goes through BaseUtility.changeFaCharToInt and nothing is trimmed. The
            // request builds its own plate in getPlaqueText, so this string only gates validation.
            plack = textPlaque1.getText().toString() + BaseUtility.changeFaCharToInt(textPlaque2.getText().toString())
                    + textPlaque3.getText().toString() + textPlaque4.getText().toString();
            // The number is normalised with convertToEnglishDigits before the prefix and length
            // checks see it, and the same value goes into the URL.
            mobile = BaseUtility.convertToEnglishDigits(phoneEdittext.getText().toString());
            if (checkInputs())
                sendData();
        });

    }

    private void initViews(View view) {

        phoneEdittext = view.findViewById(R.id.phoneEdittext);
        textPlaque1 = view.findViewById(R.id.textPlaque1);
        textPlaque2 = view.findViewById(R.id.textPlaque2);
        textPlaque3 = view.findViewById(R.id.textPlaque3);
        textPlaque4 = view.findViewById(R.id.textPlaque4);
        estelamavarezBtn = view.findViewById(R.id.estelamavarezBtn);
    }

    public boolean isValidPhoneNumber(String phoneNumber) {
        // Accepts length 10 or 11 with prefix "09": "09121234567" passes and "9121234567" fails.
        // Nothing here checks that the remaining characters are digits.
        return (phoneNumber.length() == 11 || phoneNumber.length() == 10) && phoneNumber.startsWith("09");
    }


    private boolean checkInputs() {
        // The phone is checked first, so each click shows at most one error toast.
        if (!isValidPhoneNumber(mobile)) {
            showError(getResources().getString(R.string.wrongNumber));
            return false;
        }
        // The assembled plate must be 8 or 9 digits: the request reads it as a number.
        if ((plack.length() != 8 && plack.length() != 9) || !TextUtils.isDigitsOnly(plack)) {
            showError(getResources().getString(R.string.wrongPelak));
            return false;
        }
        return true;
    }

    private void sendData() {

        // Dismissed after the response is handled, or inside showError() on failure.
        CustomDialog.getInstance().show();

        // getPlaqueText also sets plaqueModel, which goToNextFragment needs. Integer.parseInt drops
        // leading zeros and throws NumberFormatException on non-digit text. Paging is fixed at
        // page 1 with 50 rows.
        String url = getResources().getString(R.string.ws_debtInquiry)
                + "?plate=" + Integer.parseInt(getPlaqueText()) + "&mobile=" + mobile + "&page=1&pageSize=50";
        new LeaderBoardOkHttpConnection().getJson(url, (response, code) -> {
            // A form left meanwhile has nothing to show the answer on.
            if (!isAdded())
                return;
            // A null response is treated as a failed request.
            if (response != null) {

                // An empty list means the plate has no debt, and only a non-empty one opens the
                // result screen.
                tollDeptModels = JSONParser.tollDeptModels(response);
                if (tollDeptModels.size() != 0){
                    goToNextFragment();
                }else{
                    CustomToast.getInstance(getActivity()).showToast("پلاک شما بدهی ندارد");
                }

            } else {
                showError();
            }
            // Runs after both outcomes of a non-null response; the null path has already dismissed
            // the dialog in showError().
            CustomDialog.getInstance().dismiss();
        }, "GET", null, getActivity());

    }


    // Replaces the plate letter with its two-digit numeric code
    private String getPlaqueText() {
        // Parts are trimmed, unlike in plack. Example: "12", "ب", "345", "67" becomes "12" + "02"
        // + "345" + "67" = "120234567".
        String s1 = textPlaque1.getText().toString().trim();
        String s2 = textPlaque2.getText().toString().trim();
        String s3 = textPlaque3.getText().toString().trim();
        String s4 = textPlaque4.getText().toString().trim();

        String temp = "0";


        // Letters map to "01"–"32" in alphabet order. Any other text gives "0", one digit, so
        // "12", "x", "345", "67" becomes "12034567".
        switch (s2) {
            case "الف":
                temp = "01";
                break;
            case "ب":
                temp = "02";
                break;
            case "پ":
                temp = "03";
                break;
            case "ت":
                temp = "04";
                break;
            case "ث":
                temp = "05";
                break;
            case "ج":
                temp = "06";
                break;
            case "چ":
                temp = "07";
                break;
            case "ح":
                temp = "08";
                break;
            case "خ":
                temp = "09";
                break;
            case "د":
                temp = "10";
                break;
            case "ذ":
                temp = "11";
                break;
            case "ر":
                temp = "12";
                break;
            case "ز":
                temp = "13";
                break;
            case "ژ":
                temp = "14";
                break;
            case "س":
                temp = "15";
                break;
            case "ش":
                temp = "16";
                break;
            case "ص":
                temp = "17";
                break;
            case "ض":
                temp = "18";
                break;
            case "ط":
                temp = "19";
                break;
            case "ظ":
                temp = "20";
                break;
            case "ع":
                temp = "21";
                break;
            case "غ":
                temp = "22";
                break;
            case "ف":
                temp = "23";
                break;
            case "ق":
                temp = "24";
                break;
            case "ک":
                temp = "25";
                break;
            case "گ":
                temp = "26";
                break;
            case "ل":
                temp = "27";
                break;
            case "م":
                temp = "28";
                break;
            case "ن":
                temp = "29";
                break;
            case "و":
                temp = "30";
                break;
            case "ه":
                temp = "31";
                break;
            case "ی":
                temp = "32";
                break;
            default:
                temp = "0";
        }

        // Keeps the raw trimmed parts, letter included, for TollDebtFragment.
        plaqueModel = new PlaqueModel(s1,s2,s3,s4);

        return s1 + temp + s3 + s4;

    }

    private void showError(String text) {
        CustomToast.getInstance(getActivity()).showToast(text);
    }

    /**
     * Dismisses the loading dialog itself, so it can be called straight from the response
     * callback.
     */
    private void showError() {
        CustomDialog.getInstance().dismiss();
        CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.error));
    }

    private void goToNextFragment() {

        // The "MAIN_FRAGMENT" back-stack entry lets Back return to this form. getActivity() is
        // non-null here because the callback returns early when the fragment is not added.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.container, new TollDebtFragment(plaqueModel,tollDeptModels))
                .addToBackStack("MAIN_FRAGMENT").commit();

    }


    private void showDialog() {
        // Builds a transparent, cancelable, untitled dialog whose only button closes it.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alertdialog_tool_depth);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        Button btn_yes = dialog.findViewById(R.id.btn_yes);
        btn_yes.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Runs on every stop, including when goToNextFragment replaces this fragment and when the
        // app goes to the background.
        Utility.showAd(getActivity());
    }

}
