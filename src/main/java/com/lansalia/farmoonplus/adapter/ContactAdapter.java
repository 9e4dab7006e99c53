/*
 * Shows one row per BarcodePlaque, each with its plaque text and a check box. The marks live in a
 * separate selected list rather than in the views, so they survive row recycling. selectAll and
 * deleteSelected rewrite that list and redraw every row. Tapping a row stores that plaque's
 * barcode in the static BARCODE and then runs the owner's onChosen callback.
 */
package com.lansalia.farmoonplus.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.util.BarcodePlaque;

import java.util.ArrayList;

/**
 * The saved plaques. Tapping one hands its barcode to the inquiry screen through BARCODE; the
 * check boxes mark plaques for deletion.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {
    /**
     * The barcode chosen here, read by KhalafiFragment when its view is created again.
     */
    public static String BARCODE;

    /**
     * The caller's list is stored as given, so deleteSelected removes entries from that same list.
     */
    private ArrayList<BarcodePlaque> plaques;
    /**
     * contains and remove on this list go through BarcodePlaque's equals.
     */
    private ArrayList<BarcodePlaque> selected = new ArrayList<>();
    private Runnable onChosen;

    public ContactAdapter(ArrayList<BarcodePlaque> plaques, Runnable onChosen) {
        this.plaques = plaques;
        this.onChosen = onChosen;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BarcodePlaque plaque = plaques.get(position);
        holder.txtPlaque.setText(plaque.getPlaque());
        // The old listener is detached before setChecked. Otherwise restoring the box of a
        // recycled row would fire the previous plaque's listener and add or remove the wrong
        // entry.
        holder.chkSelect.setOnCheckedChangeListener(null);
        holder.chkSelect.setChecked(selected.contains(plaque));
        // The new listener captures this row's plaque, so each box toggles only its own entry.
        holder.chkSelect.setOnCheckedChangeListener((button, checked) -> {
            if (checked)
                selected.add(plaque);
            else
                selected.remove(plaque);
        });
        holder.itemView.setOnClickListener(v -> {
            // BARCODE is set before onChosen runs, so the callback already sees the new value.
            BARCODE = plaque.getBarcode();
            onChosen.run();
        });
    }

    public void selectAll(boolean all) {
        // Clearing first means selectAll(true) never adds a plaque twice, and selectAll(false)
        // simply unmarks everything.
        selected.clear();
        if (all)
            selected.addAll(plaques);
        notifyDataSetChanged();
    }

    /**
     * Removes the marked plaques and returns the ones left.
     */
    public ArrayList<BarcodePlaque> deleteSelected() {
        // Every plaque equal to a marked one is dropped, and then the marks are cleared so none is
        // left pointing at a removed row.
        plaques.removeAll(selected);
        selected.clear();
        notifyDataSetChanged();
        return plaques;
    }

    @Override
    public int getItemCount() {
        return plaques.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtPlaque;
        private CheckBox chkSelect;

        ViewHolder(View itemView) {
            super(itemView);
            txtPlaque = itemView.findViewById(R.id.txt_contact_plaque);
            chkSelect = itemView.findViewById(R.id.chk_contact);
        }
    }
}
