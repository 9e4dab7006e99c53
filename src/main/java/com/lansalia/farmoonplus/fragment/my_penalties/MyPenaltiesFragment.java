/*
 * Lists the plaque strings of the plaques saved in preferences. A tap stores the chosen plaque in
 * the static field and puts a fresh MyPenaltiesByPlaqueFragment into the child container. The
 * static plaque and the instance flag are shared with that child: it reads the plaque and sets the
 * flag, and checkFlag closes the dialog only after the flag is set.
 */
package com.lansalia.farmoonplus.fragment.my_penalties;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.util.BarcodePlaque;
import com.lansalia.farmoonplus.util.SpManager;
import com.lansalia.farmoonplus.util.Views.CustomDialog;

import java.util.ArrayList;

/**
 * Lists the saved plaques; choosing one sets plaque and shows its penalties in
 * MyPenaltiesByPlaqueFragment below the list.
 */
public class MyPenaltiesFragment extends Fragment {
    /**
     * The plaque MyPenaltiesByPlaqueFragment asks for.
     */
    public static String plaque;
    /**
     * Set by MyPenaltiesByPlaqueFragment when its request has been answered.
     */
    public boolean didMyPenaltiesByPlaqueLoad;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_penalties_fragment, container, false);
        ((MainActivity) getActivity()).setToolbarText(getString(R.string.my_penalties));
        ArrayList<BarcodePlaque> plaques = SpManager.getUserPenalties(getActivity());
        ArrayList<String> names = new ArrayList<>();
        // names keeps the order of plaques, so a row position is also the plaque's index.
        for (BarcodePlaque barcodePlaque : plaques)
            names.add(barcodePlaque.getPlaque());
        ListView listView = view.findViewById(R.id.list_plaques);
        // The empty view is shown when no plaque is saved.
        listView.setEmptyView(view.findViewById(R.id.txt_no_plaque));
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        // Duplicate plaque strings show as separate rows, and each one requests the same plaque.
        listView.setOnItemClickListener((parent, item, position, id) -> showPenalties(names.get(position)));
        return view;
    }

    private void showPenalties(String chosen) {
        plaque = chosen;
        // Reset before the new child starts, so a true left over from an earlier plaque cannot let
        // checkFlag dismiss the dialog early.
        didMyPenaltiesByPlaqueLoad = false;
        // replace drops any earlier child. The commit runs later, by which time plaque is already
        // set.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.my_penalties_container, new MyPenaltiesByPlaqueFragment()).commit();
    }

    /**
     * Closes the progress dialog once the child has reported.
     */
    public void checkFlag() {
        // While the flag is false, the dialog stays open.
        if (didMyPenaltiesByPlaqueLoad)
            CustomDialog.getInstance().dismiss();
    }
}
