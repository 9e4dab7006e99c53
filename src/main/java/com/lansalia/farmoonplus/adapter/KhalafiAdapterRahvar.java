/*
 * Displays one card per penalty text block in userPenalties. onBindViewHolder cuts each block into
 * fields and hands them to bindRow. bindRow writes them under Persian labels with digits converted
 * by enToFa, wires the two copy icons to the clipboard and wires the pay button to a
 * PayPenaltyFragment. One PayPenaltyFragment is built in the constructor and shared by all rows,
 * and each pay tap overwrites its arguments with that row's ids before opening it. The objection
 * button of each bound row goes through this adapter's own onClick, which opens an EterazFragment
 * in R.id.container.
 */
package com.lansalia.farmoonplus.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.fragment.EterazFragment;
import com.lansalia.farmoonplus.fragment.PayPenaltyFragment;
import com.lansalia.farmoonplus.util.CustomToast;
import com.lansalia.farmoonplus.util.Utility;

import java.util.Arrays;
import java.util.List;

public class KhalafiAdapterRahvar extends RecyclerView.Adapter<KhalafiAdapterRahvar.MyViewHolder> implements View.OnClickListener {
    /**
     * Only its length is read, and only when type is "WEBVIEW"; the row text always comes from
     * userPenalties.
     */
    private String[][] khalafiList;
    /**
     * Kept as an Activity, but openFragment casts it to AppCompatActivity, so the objection button
     * needs an AppCompatActivity here.
     */
    private Activity context;
    private Typeface typeface;
    private Dialog dialog = null;
    private PayPenaltyFragment payPenaltyFragment;
    /**
     * Each entry is one penalty as a multi-paragraph text block; onBindViewHolder reads it by
     * position.
     */
    private List<String> userPenalties;
    private EterazFragment eterazFragment = null;
    String type;

    /**
     * Both lists are held by reference, so the caller's later changes show on the next bind.
     */
    public KhalafiAdapterRahvar(String[][] khalafiList, Activity context, List<String> userPenalties, String type) {
        this.khalafiList = khalafiList;
        this.context = context;
        this.userPenalties = userPenalties;
        this.type = type;
        initFragments();
    }

    private void initFragments() {
        payPenaltyFragment = new PayPenaltyFragment();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.khalafi_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Every field comes from fixed positions in a blank-line-separated text block. A missing
        // block or line throws before anything is bound, and the catch only logs it, so a recycled
        // holder keeps the previous row's values.
        try {
            String khalafi = userPenalties.get(position);
            khalafi=khalafi.trim();
            List<String> items = Arrays.asList(khalafi.split("\n\n"));
            bindRow(holder, position, items.get(0).split("\n")[0], items.get(0).split("\n")[2], items.get(1),
                    items.get(2).split("-")[1], items.get(2).split("-")[0].split("\n")[1],
                    items.get(6), items.get(6).split("\n")[1], items.get(5), items.get(5).split("\n")[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one row. pardakhtCode and ghabzCode are the texts shown for the two ids; payId and
     * billId are what the copy and pay buttons use. KhalafiAdapter binds its rows through this.
     */
    protected void bindRow(final MyViewHolder holder, int position, String date, String jarime, String type,
                           String place, String city, String pardakhtCode, String payId, String ghabzCode, String billId) {
        // Row numbers are 1-based: position 0 shows "۱" in the circle.
        int number = position + 1;
        String circleNumber = String.valueOf(number);
        // Re-attached on every bind, because holders are recycled between rows.
        setWidgetListeners(holder);
        holder.takhalofDesc.setVisibility(View.GONE);
        holder.takhalofDate.setText("تاریخ : " + enToFa(date));
        holder.jarimeType.setText("مبلغ جریمه : " + enToFa(jarime));

        holder.takhalofType.setText("نوع تخلف : " + enToFa(type));

        holder.jarimePlace.setText("محل تخلف : " + enToFa(place));

        holder.jarimeCity.setText("شهر تخلف : " + enToFa(city));

        // Newlines become spaces, so the label and the id sit on one line.
        holder.shenase_pardakht.setText(enToFa(pardakhtCode).replace("\n"," "));

        holder.shenase_ghabz.setText(enToFa(ghabzCode).replace("\n"," "));

        holder.circle_number.setText(enToFa(circleNumber));
        setTypeFace(holder);
        // The copied text is the raw id with ASCII digits, not the converted text on screen.
        holder.img_copy_shenase_pardakht.setOnClickListener((v)->{
            copyToClipBoard(payId);
            CustomToast.getInstance(context).showToast("شناسه پرداخت کپی شد");
        });
        holder.img_copy_shenase_ghabz.setOnClickListener((v)->{
            copyToClipBoard(billId);
            CustomToast.getInstance(context).showToast("شناسه قبض کپی شد");
        });
        // A missing or empty payment id or the literal "undefined" means there is nothing to
        // pay, so the button is hidden. INVISIBLE keeps the row layout from shifting.
        if(payId == null || payId.equals("") || payId.equals("undefined")) {
            holder.btn_pardakht.setVisibility(View.INVISIBLE);
            holder.imageUnPay.setVisibility(View.VISIBLE);
        }
        else {
            holder.btn_pardakht.setVisibility(View.VISIBLE);
            holder.imageUnPay.setVisibility(View.INVISIBLE);
        }
        // Each tap puts this row's two ids into a fresh Bundle on the shared PayPenaltyFragment,
        // so the fragment shows whichever row was tapped last.
        holder.btn_pardakht.setOnClickListener((v)->{
            Bundle bundle = new Bundle();
            bundle.putString("paymentId", payId);
            bundle.putString("billId", billId);
            payPenaltyFragment.setArguments(bundle);
            Utility.transactFragment(payPenaltyFragment, context);
        });
    }

    /**
     * The new clip replaces whatever was on the system clipboard.
     */
    private void copyToClipBoard(String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("",text);
        clipboard.setPrimaryClip(clip);
    }

    @Override
    public int getItemCount() {

        // Any type other than these two strings yields an empty list, and a null type throws here.
        if(type.equals("WEBVIEW"))
            return khalafiList.length;
        else if(type.equals("WEBSERVICE"))
            return userPenalties.size();
        else
            return 0;
    }

    /**
     * Looks up every child view once per inflated row. jarimeType holds the view with id
     * accident_city and jarimePlace the one with accident_color, and bindRow fills them with the
     * amount and the place.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView takhalofDesc, takhalofDate, takhalofType, jarimeType, jarimePlace, jarimeCity, shenase_pardakht, shenase_ghabz, circle_number;
        public Button btn_pardakht, btn_eteraz;
        private ImageView imageUnPay;
        private ImageView img_copy_shenase_pardakht, img_copy_shenase_ghabz;

        public MyViewHolder(View view) {
            super(view);
            takhalofDesc = view.findViewById(R.id.accident_desc);
            imageUnPay = view.findViewById(R.id.imageUnPay);
            takhalofDate = view.findViewById(R.id.accident_date);
            takhalofType = view.findViewById(R.id.accident_cause);
            jarimeType = view.findViewById(R.id.accident_city);
            jarimePlace = view.findViewById(R.id.accident_color);
            jarimeCity = view.findViewById(R.id.jarimeCity);
            shenase_pardakht = view.findViewById(R.id.shenase_pardakht);
            shenase_ghabz = view.findViewById(R.id.shenase_ghabz);
            circle_number = view.findViewById(R.id.circle_number);
            btn_pardakht = view.findViewById(R.id.btn_pardakht);
            btn_eteraz = view.findViewById(R.id.btn_eteraz);
            img_copy_shenase_pardakht = view.findViewById(R.id.img_copy_shenase_pardakht);
            img_copy_shenase_ghabz = view.findViewById(R.id.img_copy_shenase_ghabz);

        }


    }
    /**
     * Swaps R.id.container with animations and adds the swap to the back stack, so Back returns to
     * the penalty list.
     */
    private void openFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = ((AppCompatActivity)context).getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.enter, R.animator.exit);
        fragmentTransaction.replace(R.id.container, fragment).addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Each ASCII digit is mapped to a non-ASCII digit, so later replacements never touch earlier
     * output. Example: "1402" becomes "۱۴۰۲".
     */
    private String enToFa(String text) {
        return text.replace("0", "۰").replace("1", "۱").replace("2", "۲").replace("3", "۳")
                .replace("4", "۴").replace("5", "۵").replace("6", "۶").replace("7", "۷").replace("8", "۸")
                .replace("9", "۹");
    }

    private void setWidgetListeners(final KhalafiAdapterRahvar.MyViewHolder holder) {
        holder.btn_eteraz.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // btn_eteraz is the only view that registers this listener, so it is the only id handled.
        switch (v.getId()) {
            case R.id.btn_eteraz:
                if (eterazFragment == null) {
                    eterazFragment = new EterazFragment();
                }
                eterazFragment = new EterazFragment();
                openFragment(eterazFragment);
                break;
        }
    }

    /**
     * Loads "is.ttf" from assets and applies it to the labelled texts, the row number and the pay
     * button. The two id texts and the objection button keep their default font.
     */
    private void setTypeFace(KhalafiAdapterRahvar.MyViewHolder holder) {
        typeface = Typeface.createFromAsset(context.getAssets(), "is.ttf");
        holder.takhalofDesc.setTypeface(typeface);
        holder.takhalofDate.setTypeface(typeface);
        holder.takhalofType.setTypeface(typeface);
        holder.jarimeType.setTypeface(typeface);
        holder.jarimePlace.setTypeface(typeface);
        holder.jarimeCity.setTypeface(typeface);
        holder.circle_number.setTypeface(typeface);

        holder.btn_pardakht.setTypeface(typeface);
    }

    private void openPayment(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

}
