/*
 * Builds the navigation drawer menu and attaches it to the host's drawer. onCreateView keeps the
 * activity as context, which getData needs to read the premium flag from SpManager. onResume
 * rebuilds the adapter each time, so the menu follows a change in premium status when the user
 * comes back from another screen. Menu entries come from parallel title and icon arrays paired by
 * index. setUp is called by the host with its DrawerLayout and Toolbar and adds an
 * ActionBarDrawerToggle as the drawer listener.
 */
package com.lansalia.farmoonplus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.adapter.NavigationAdapter;
import com.lansalia.farmoonplus.model.Information;
import com.lansalia.farmoonplus.util.SpManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class NavigationDrawerFragment extends Fragment {


    private RecyclerView recyclerView;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private NavigationAdapter adapter;
    private Context context;
    private TextView text_header;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // getData reads the premium flag through this context, so it can only run after
        // onCreateView has stored it.
        context = getActivity();
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh adapter and layout manager are set on every resume, so the list always reflects
        // the current premium state.
        adapter = new NavigationAdapter(getActivity(), getData());
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

    }

    public List<Information> getData() {
        List<Information> d = new ArrayList<>();
        String titles[];
        int icons[];
        // Non-premium users get eight entries, ending with the buy, invite-code and free items.
        // Premium users get six, with the subscription entry replaced by nav_remove_sub, which
        // reuses the shop icon.
        if (!SpManager.isPremiumUser(context)) {
            titles = new String[]{
                    getResources().getString(R.string.nav_profile),
                    getResources().getString(R.string.nav_buy_sub),
                    getResources().getString(R.string.nav_rate_app),
                    getResources().getString(R.string.nav_resources),
                    getResources().getString(R.string.nav_support),
                    getResources().getString(R.string.change_language),
                    getResources().getString(R.string.nav_enter_invite_code),
                    getResources().getString(R.string.nav_free),
            };
            icons = new int[]{
                    R.drawable.account,
                    R.drawable.img_shop,
                    R.drawable.ic_star_store,
                    R.drawable.ic_source,
                    R.drawable.ic_support,
                    R.drawable.language,
                    R.drawable.ic_add_user,
                    R.drawable.ic_gift,
            };
        } else {
            titles = new String[]{
                    getResources().getString(R.string.nav_profile),
                    getResources().getString(R.string.nav_remove_sub),
                    getResources().getString(R.string.nav_rate_app),
                    getResources().getString(R.string.nav_resources),
                    getResources().getString(R.string.nav_support),
                    getResources().getString(R.string.change_language),
            };
            icons = new int[]{
                    R.drawable.account,
                    R.drawable.img_shop,
                    R.drawable.ic_star_store,
                    R.drawable.ic_source,
                    R.drawable.ic_support,
                    R.drawable.language,
            };
        }

        // Bounding by both lengths pairs titles[i] with icons[i]; if the arrays ever differ in
        // size, the extra entries are dropped rather than causing an exception.
        for (int i = 0; i < titles.length && i < icons.length; i++) {
            Information current = new Information();
            {
                current.iconId = icons[i];
                current.title = titles[i];
            }
            d.add(current);
        }
        return d;
    }

    private void initViews(View v) {
        recyclerView = v.findViewById(R.id.drawer_list);
        text_header = v.findViewById(R.id.text_header);
    }

    public void setUp(DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;
        // Built with the toolbar so its navigation button opens and closes drawerLayout; the two
        // string resources are the accessibility descriptions for the open and closed states.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(),
                drawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }
}
