/*
 * Shows one plate's toll debts: the two-argument constructor takes the plate and the parsed debt
 * list, and onCreateView sets the toolbar title, writes the plate in Persian digits, lists one
 * formatted row per debt and sums the amounts into the total line. Only that constructor fills the
 * two fields, so a fragment the system recreates through the empty constructor shows the bare
 * layout.
 */
package com.lansalia.farmoonplus.tool_pelak_new;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.toll_pelak.PlaqueModel;
import com.lansalia.farmoonplus.util.BaseUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * The plate that TollPelakFragment asked for, its toll debts and their total.
 */
public class TollDebtFragment extends Fragment {
    private PlaqueModel plaqueModel;
    private ArrayList<TollDeptModel> tollDeptModels;

    /**
     * The framework recreates fragments through this public no-argument constructor; both fields
     * stay null, which onCreateView checks before it touches them.
     */
    public TollDebtFragment() {
    }

    public TollDebtFragment(PlaqueModel plaqueModel, ArrayList<TollDeptModel> tollDeptModels) {
        this.plaqueModel = plaqueModel;
        this.tollDeptModels = tollDeptModels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.toll_debt_fragment, container, false);
        ((MainActivity) getActivity()).setToolbarText(getString(R.string.toll_debt));
        if (tollDeptModels == null) // recreated by the system without its data: an empty page
            return view;
        ((TextView) view.findViewById(R.id.txt_plaque)).setText(BaseUtility.convertToPersianDigits(
                plaqueModel.getPlaque1() + " " + plaqueModel.getPlaque2() + " " + plaqueModel.getPlaque3() + " - " + plaqueModel.getPlaque4()));
        // Groups thousands, so 1250000 is written as 1,250,000 in an English locale, before the
        // digits are turned Persian.
        DecimalFormat format = new DecimalFormat("#,###");
        // A long like each amount, so large sums don't overflow an int; for example, debts of
        // 20000 and 35000 give 55000.
        long total = 0;
        ArrayList<String> rows = new ArrayList<>();
        for (TollDeptModel debt : tollDeptModels) {
            total += debt.getAmount();
            rows.add(BaseUtility.convertToPersianDigits(getString(R.string.toll_debt_row, debt.getDate(), debt.getPlace(), format.format(debt.getAmount()))));
        }
        ((ListView) view.findViewById(R.id.list_debts)).setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        ((TextView) view.findViewById(R.id.txt_total)).setText(BaseUtility.convertToPersianDigits(getString(R.string.toll_debt_total, format.format(total))));
        return view;
    }
}
