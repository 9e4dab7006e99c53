/*
 * Reuses KhalafiAdapterRahvar's rows but takes its data from a list of UserPenalties, passing null
 * for the parent's own data. Each bind maps one penalty's fields onto the parent's bindRow. The
 * row count is the list size, or zero when the list is null.
 */
package com.lansalia.farmoonplus.adapter;

import android.app.Activity;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.model.penalties.UserPenalties;

import java.util.ArrayList;

/**
 * The rows of a penalty list from the web service: one UserPenalties per row, bound with
 * KhalafiAdapterRahvar's row behaviour (copy, pay, objection).
 */
public class KhalafiAdapter extends KhalafiAdapterRahvar {
    private ArrayList<UserPenalties> penalties;
    private Activity activity;

    public KhalafiAdapter(String[][] khalafiList, Activity context, ArrayList<UserPenalties> userPenalties, String type) {
        super(khalafiList, context, null, type);
        this.penalties = userPenalties;
        this.activity = context;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Positions index the list directly, so list order is display order.
        UserPenalties penalty = penalties.get(position);
        // Each id is passed twice: once formatted into its label string and once as the raw value.
        bindRow(holder, position, penalty.getDate(), String.valueOf(penalty.getPrice()), penalty.getType(),
                penalty.getPlace(), penalty.getCity(),
                activity.getString(R.string.payment_id_label, penalty.getPaymentId()), penalty.getPaymentId(),
                activity.getString(R.string.bill_id_label, penalty.getBillId()), penalty.getBillId());
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty list instead of an exception.
        return penalties == null ? 0 : penalties.size();
    }
}
