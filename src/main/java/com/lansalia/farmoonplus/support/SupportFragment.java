/*
 * Shows a support screen: a FAQ list read from a Room database that is built from the bundled
 * "faq.db" asset, plus a button that opens a Telegram channel. onCreateView runs setup in a fixed
 * order: views first, then the toolbar changes on MainActivity, then the database, listeners and
 * finally the adapter, which queries the database. The database is built per view and closed in
 * onDestroyView.
 */
package com.lansalia.farmoonplus.support;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.room.Room;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.support.adapter.ExpandableListViewAdapter;
import com.lansalia.farmoonplus.support.entity.SupportModel;
import com.lansalia.farmoonplus.util.Utility;

import java.util.HashMap;
import java.util.List;

public class SupportFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView and cast to MainActivity, so the fragment must be
     * hosted by one.
     */
    private Activity context;
    private LinearLayout telegrambtn;
    private SupportDatabase supportDatabase;

    private HashMap<String, List<String>> listDataChild;
    private ExpandableListViewAdapter expandableListViewAdapter;
    private ExpandableListView expandableListView;
    private List<SupportModel> supportModels;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.support, container, false);

        // Must be set before getCoronaDatabase, which passes it to Room.
        context = getActivity();
        initViews(view);
        ((MainActivity) context).hideImgShop();
        ((MainActivity) context).img_back.setVisibility(View.VISIBLE);
        ((MainActivity) context).setToolbarText("پشتیبانی");
        // Has to run before initObjects, which queries supportDatabase.
        getCoronaDatabase();
        initListeners();
        initObjects();
        return view;
    }


    private void getCoronaDatabase() {
        // On first creation of the "CoronaVirus" database file, Room copies "faq.db" from assets.
        // Main-thread queries are allowed so initObjects can read synchronously, and a version
        // without a migration drops and recreates the tables instead of throwing.
        supportDatabase = Room.databaseBuilder(context, SupportDatabase.class, "CoronaVirus")
                .createFromAsset("faq.db")
                .allowMainThreadQueries()
                .fallbackToDestructiveMigration()
                .build();
    }

    private void initViews(View view) {

        expandableListView = view.findViewById(R.id.expandableListView);
        telegrambtn = view.findViewById(R.id.telegrambtn);

        // The lambda reads context when clicked, which onCreateView has already set.
        telegrambtn.setOnClickListener(v -> Utility.openTelegram(context,"examplechannel"));
    }

    private void initListeners() {

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false leaves the child click unconsumed.
                return false;
            }
        });

        // The expand and collapse listeners do nothing, so the list's default expand and collapse
        // behaviour stays unchanged.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });

    }

    private void initObjects() {
        // A synchronous query on the UI thread, allowed only by allowMainThreadQueries above.
        supportModels = supportDatabase.getSupportDAO().getAllSupports();
        listDataChild = new HashMap<>();
        expandableListViewAdapter = new ExpandableListViewAdapter(context, supportModels);
        expandableListView.setAdapter(expandableListViewAdapter);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view builds its own database (getCoronaDatabase), so each closes it.
        supportDatabase.close();
    }

}
