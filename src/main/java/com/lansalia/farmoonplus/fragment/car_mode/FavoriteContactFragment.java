/*
 * Editable list of phone numbers stored in SpManager. showNumbers reloads the stored list into the
 * numbers field and rebuilds the ListView adapter from it. The add button appends to that same
 * list, stores the whole list and reloads; a tap dials the number at the tapped position.
 * onCreateView calls showNumbers after setting the listeners, which works because they read
 * numbers only when clicked.
 */
package com.lansalia.farmoonplus.fragment.car_mode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.util.BaseUtility;
import com.lansalia.farmoonplus.util.SpManager;

import java.util.ArrayList;

/**
 * Favourite numbers: added numbers are saved; tapping one opens the dialer with it.
 */
public class FavoriteContactFragment extends Fragment {

    private EditText edt_number;
    private ListView list_numbers;
    private ArrayList<String> numbers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favorite_contact_fragment, container, false);
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.favorite_contacts));
        initViews(view);
        setWidgetListeners(view);
        showNumbers();
        return view;
    }

    private void initViews(View view) {
        edt_number = view.findViewById(R.id.edt_number);
        list_numbers = view.findViewById(R.id.list_numbers);
    }

    private void setWidgetListeners(View view) {
        view.findViewById(R.id.btn_add).setOnClickListener(v -> {
            // Digits are converted to English before storing, so a number typed in Persian digits
            // is stored and dialed in ASCII. An entry that is blank after trimming is ignored, and
            // duplicates are not checked.
            String number = BaseUtility.convertToEnglishDigits(edt_number.getText().toString().trim());
            if (!number.isEmpty()) {
                numbers.add(number);
                SpManager.setFavoriteNumbers(getActivity(), numbers);
                edt_number.setText("");
                showNumbers();
            }
        });
        // The tapped position indexes numbers directly, which holds because the adapter was built
        // from that same list; ACTION_DIAL only fills in the dialer and places no call.
        list_numbers.setOnItemClickListener((parent, v, position, id) ->
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + numbers.get(position)))));
    }

    private void showNumbers() {
        numbers = SpManager.getFavoriteNumbers(getActivity());
        list_numbers.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, numbers));
    }

    public void onBackPressed() {
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
