/*
 * Shows a dialog that grants premium use once two conditions hold: the review step has been
 * recorded and the server reports at least three invitations for the user's redeem code.
 * onCreateView wires the buttons, restores the rating flag from SpManager and, when a phone number
 * is stored, asks ParseQueryManager for the code and count. getCode sets the invite flag and the
 * review callback sets the rating flag, and each checks the pair. Whichever finishes last marks
 * the user premium and closes the dialog. Most steps also send an analytics event through App.
 */
package com.lansalia.farmoonplus.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.application.App;
import com.lansalia.farmoonplus.parse.IFunctionParse;
import com.lansalia.farmoonplus.parse.ParseQueryManager;
import com.lansalia.farmoonplus.util.BaseUtility;
import com.lansalia.farmoonplus.util.CustomToast;
import com.lansalia.farmoonplus.util.SpManager;

import java.util.HashMap;

public class VairalityDialog extends DialogFragment{

    private LinearLayout ratingBtn;
    private LinearLayout invite;
    private LinearLayout invitOk;
    private LinearLayout fivestarOk;
    private TextView invitCount;
    /**
     * Inserted into the invite message; empty until the server answers, so an invite shared
     * earlier carries no code.
     */
    String viralityCode="";
    private boolean primaryflg=false;
    /**
     * starflg records the review step and inviteflg records three or more counted invites; premium
     * needs both true.
     */
    private boolean starflg=false;
    private boolean inviteflg=false;
    private TextView dtitle;

    /**
     * Asynchronous; done and error run later, so the invite result may arrive before or after the
     * review flow finishes.
     */
    private void check(String phoneNumber) {
        ParseQueryManager.getRedeemCode(phoneNumber, new IFunctionParse() {
            @Override
            public void done(Object response) {
                // Stores the raw response text first; getCode replaces it with the redeem field
                // when that field is non-empty.
                viralityCode =response.toString();
                getCode(response);
                App.getInstance().sendEvent("virality_get_code","virality_get_code");
            }

            @Override
            public void error(Exception e) {
                CustomToast.getInstance(getActivity()).showToast("مشکلی رخ داده است");
                App.getInstance().sendEvent("virality_get_code_fail","virality_get_code_fail");
            }
        });
    }

    private void getCode(Object response) {
        // Expects a map holding a String "redeem" and an int "count"; a missing key or another
        // shape throws ClassCastException or NullPointerException.
        HashMap map= (HashMap) response;

        String redeem = (String) map.get("redeem");
        int count=(int) map.get("count");
        if(!redeem.isEmpty()){
            viralityCode =redeem;
        }
        // Shows progress against a fixed total of three in Persian digits; for example, a count of
        // 2 renders as ۲ followed by the suffix.
        invitCount.setText(String.valueOf(BaseUtility.convertToPersianDigits(String.valueOf(count)))+" از ۳");
        // Counts above three also pass.
        if(count>=3){
            invitOk.setVisibility(View.VISIBLE);
            inviteflg =true;
            App.getInstance().sendEvent("virality_get_code_3inviteok","virality_get_code_3inviteok");
        }
        else {
            invitOk.setVisibility(View.GONE);
            App.getInstance().sendEvent("virality_get_code_3inviteno","virality_get_code_3inviteno");
            inviteflg =false;
        }

        // Premium is granted here only if the review step was already recorded; otherwise the
        // review callback grants it later.
        if(inviteflg && starflg ){
            SpManager.setIsPremiumUser(getActivity(),true);
            CustomToast.getInstance(getActivity()).showToast("بسته استفاده رایگان از اپلیکیشن فعال است");
            dismiss();
            App.getInstance().sendEvent("virality_free_useok","virality_free_useok");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.vairality_dialog_frg, container, false);
        ratingBtn = v.findViewById(R.id.ratingBtn);
        invite = v.findViewById(R.id.invitebtn);
        invitOk = v.findViewById(R.id.inviteOk);
        fivestarOk = v.findViewById(R.id.fivestarOk);
        invitCount = v.findViewById(R.id.invitCount);
        App.getInstance().sendEvent("virality_open","virality_open");
        String phoneNumber= SpManager.getPhoneNumber(getActivity());
        // Only a stored number longer than one character triggers the lookup; otherwise the invite
        // count stays unset and inviteflg stays false.
        if(phoneNumber.length()>1){
            check(phoneNumber);
        }
        ratingBtn.setOnClickListener(view -> {
             setRate();
             App.getInstance().sendEvent("virality_click_setrate","virality_click_setrate");
            });
        // A rating saved in an earlier session counts at once, leaving only the invite condition.
        if(SpManager.haveFiveStarRate(getActivity())){
            fivestarOk.setVisibility(View.VISIBLE);
            starflg=true;
        }
        else {
            fivestarOk.setVisibility(View.GONE);
            starflg =false;
        }
        // Builds a plain-text share intent with the current code and a store link, offered through
        // a chooser.
        invite.setOnClickListener(view -> {
            String app_name = getResources().getString(R.string.app_name);
            App.getInstance().sendEvent("virality_click_invite","virality_click_invite");
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, " ");
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, "شما به اپلیکیشن " + app_name + " دعوت شده\u200Cاید\n"
                    + "\n" +
                    "  کد دعوت شما:\n" + viralityCode +"\n"
                    + "\n" + "" + "اپلیکیشن " + app_name + " را از لینک زیر دانلود کنید" + "\n\n "
                    + "\nhttps://play.google.com/store/apps/details?id=vada.farmoon.app&referrer=utm_source%3Dviral%26utm_medium%3Dviral%26utm_campaign%3Dviral");
            startActivity(Intent.createChooser(share, "ارسال با . . ."));
        });
        return v;
    }


    private void setRate() {
        // Requests ReviewInfo first and launches the review flow with it only if that request
        // succeeded.
        ReviewManager manager = ReviewManagerFactory.create(getActivity());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    if(task.isSuccessful()){
                        // Records the rating both in memory and in SpManager, so it survives
                        // reopening the dialog, and hides the rating button.
                        fivestarOk.setVisibility(View.VISIBLE);
                        starflg =true;
                        App.getInstance().sendEvent("virality_rate_ok","virality_rate_ok");
                        SpManager.setFiveStarRate(getActivity(),true);
                        ratingBtn.setVisibility(View.GONE);
                        // The same pair check as in getCode; it grants premium only if the invite
                        // count already qualified.
                        if (inviteflg && starflg) {
                            SpManager.setIsPremiumUser(getActivity(), true);
                            CustomToast.getInstance(getActivity()).showToast("بسته استفاده رایگان از اپلیکیشن فعال است");
                            dismiss();
                            App.getInstance().sendEvent("virality_free_useok","virality_free_useok");
                        }
                    }
                    else {
                        // Clears the rating both in memory and in storage.
                        fivestarOk.setVisibility(View.GONE);
                        starflg =false;
                        App.getInstance().sendEvent("virality_rate_fail","virality_rate_fail");
                        SpManager.setFiveStarRate(getActivity(),false);
                    }
                });

            } else {
                // When the review request fails, only a generic toast is shown and the flags are
                // left unchanged.
                CustomToast.getInstance(getActivity()).showToast("Error");
            }
        });

    }
}
