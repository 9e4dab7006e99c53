/*
 * List screen for the saved plaques that borrows two controls from the host toolbar. onCreateView
 * registers this fragment as the host's ISelectAll and IDeleteAll handler and shows the check box
 * and delete icon. The host then calls OnSelectAll or onDelete, which act on the ContactAdapter
 * built from SpManager's stored penalties. onStop unchecks and hides both controls again, so they
 * do not remain on the next screen.
 */
package com.lansalia.farmoonplus.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.adapter.ContactAdapter;
import com.lansalia.farmoonplus.interfaces.IDeleteAll;
import com.lansalia.farmoonplus.interfaces.ISelectAll;
import com.lansalia.farmoonplus.util.SpManager;

/**
 * The saved plaques. Choosing one sets ContactAdapter.BARCODE and returns to the inquiry screen;
 * the toolbar's check box selects all and its delete button deletes the selected ones.
 */
public class ContactsFragment extends Fragment implements ISelectAll, IDeleteAll {
    private ContactAdapter contactAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contacts_fragment, container, false);
        MainActivity activity = (MainActivity) getActivity();
        activity.checkCurrentFragment(this);
        activity.setToolbarText(getString(R.string.saved_plaques));
        activity.iSelectAll = this;
        activity.iDeleteAll = this;
        activity.chk_delete_all.setVisibility(View.VISIBLE);
        activity.img_delete_all.setVisibility(View.VISIBLE);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets the stored list and onBackPressed as its callback, so picking an entry
        // pops this screen off the back stack.
        contactAdapter = new ContactAdapter(SpManager.getUserPenalties(activity), this::onBackPressed);
        recyclerView.setAdapter(contactAdapter);
        return view;
    }

    @Override
    public void OnSelectAll() {
        // Passes the check box's current state, so the adapter follows whatever the user has just
        // set.
        contactAdapter.selectAll(((MainActivity) getActivity()).chk_delete_all.isChecked());
    }

    @Override
    public void onDelete() {
        // Whatever deleteSelected returns is written back as the stored penalties, so the deletion
        // outlasts this screen.
        SpManager.setUserPenalties(getActivity(), contactAdapter.deleteSelected());
    }

    public void onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onStop() {
        super.onStop();
        MainActivity activity = (MainActivity) getActivity();
        // Unchecked before hiding, so the box starts cleared the next time it is shown.
        activity.chk_delete_all.setChecked(false);
        activity.chk_delete_all.setVisibility(View.GONE);
        activity.img_delete_all.setVisibility(View.GONE);
    }
}
