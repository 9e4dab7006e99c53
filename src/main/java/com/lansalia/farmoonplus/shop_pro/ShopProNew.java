/*
 * Store screen that shows features, packages and comments from three web-service requests.
 * onCreateView sets up the three lists, hides the activity's more icon, sets the toolbar title and
 * calls setData. Each request's callback parses its reply, its handler sets that section's adapter
 * and one of two flags, and checkFlag picks the main layout or the retry layout. The retry button
 * repeats setData when the device has a network connection; the "not yet" text swaps in the main
 * pager fragment and removes this one.
 */
package com.lansalia.farmoonplus.shop_pro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.application.App;
import com.lansalia.farmoonplus.connection.LeaderBoardOkHttpConnection;
import com.lansalia.farmoonplus.interfaces.IAsyncConnection;
import com.lansalia.farmoonplus.shop_pro.adapter.CommentsAdapter;
import com.lansalia.farmoonplus.shop_pro.adapter.FeaturesAdapter;
import com.lansalia.farmoonplus.shop_pro.adapter.PackagesAdapter;
import com.lansalia.farmoonplus.shop_pro.model.CommentsModel;
import com.lansalia.farmoonplus.shop_pro.model.FeaturesModel;
import com.lansalia.farmoonplus.shop_pro.model.PackageModel;
import com.lansalia.farmoonplus.util.CustomToast;
import com.lansalia.farmoonplus.util.JSONParser;
import com.lansalia.farmoonplus.util.NetworkUtil;
import com.lansalia.farmoonplus.util.ScreenDimens;
import com.lansalia.farmoonplus.util.Views.CustomDialog;

import java.util.ArrayList;

/**
 * Loads features, packages and comments in parallel. The main layout is shown only when all three
 * succeed, and the retry layout once all three have answered and any of them failed.
 */
public class ShopProNew extends Fragment implements View.OnClickListener {

    private ConstraintLayout constraint_main;
    private Button btn_try_again;
    private TextView txt_not_yet;
    private LinearLayout linear_try_again;

    private FeaturesAdapter featuresAdapter;
    private RecyclerView recycler_features;
    /**
     * Load is set on a 200 reply and NotLoad on any other code, so at most one of each pair is
     * true per round; features, packages and comments use the same pair pattern.
     */
    private boolean didFeaturesLoad = false,didFeaturesNotLoad = false;
    private ArrayList<FeaturesModel> featuresModels = new ArrayList<>();

    private PackagesAdapter packagesAdapter;
    private RecyclerView recycler_packages;
    private boolean didPackagesLoad = false,didPackagesNotLoad = false;
    private ArrayList<PackageModel> packageModels = new ArrayList<>();

    private CommentsAdapter commentsAdapter;
    private RecyclerView recycler_comments;
    private boolean didCommentsLoad = false,didCommentsNotLoad = false;
    private ArrayList<CommentsModel> commentsModels = new ArrayList<>();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.shop_pro_fragment, container, false);
        initViews(view);
        setWidgetListeners();
        initRecyclerView(recycler_packages);
        initRecyclerView(recycler_comments);
        initHorizontalRecyclerView(recycler_features);
        // The requests start only after the lists have layout managers, so a reply can set an
        // adapter straight away.
        setData();
        ((MainActivity) getActivity()).img_more.setVisibility(View.GONE);
        ((MainActivity)getActivity()).setToolbarText(getResources().getString(R.string.shop));
        return view;
    }

    @Override
    public void onStop() {
        // Shows again the more icon that onCreateView and initViews hide.
        super.onStop();
        ((MainActivity) getActivity()).img_more.setVisibility(View.VISIBLE);
    }

    private void initViews(View view) {
        recycler_features = view.findViewById(R.id.recycler_features);
        recycler_packages = view.findViewById(R.id.recycler_packages);
        recycler_comments = view.findViewById(R.id.recycler_comments);
        constraint_main = view.findViewById(R.id.constraint_main);
        linear_try_again = view.findViewById(R.id.linear_try_again);
        btn_try_again = view.findViewById(R.id.btn_try_again);
        txt_not_yet = view.findViewById(R.id.txt_not_yet);
        ((MainActivity) getActivity()).img_more.setVisibility(View.GONE);
    }

    private void setWidgetListeners() {
        btn_try_again.setOnClickListener(this);
        txt_not_yet.setOnClickListener(this);

    }

    private void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void initHorizontalRecyclerView(RecyclerView recyclerView) {
        // Horizontal with reverseLayout true, so the first feature sits at the far end of the row.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void setData(){
        // A retry counts only the new answers.
        didFeaturesLoad = didFeaturesNotLoad = didPackagesLoad = didPackagesNotLoad = didCommentsLoad = didCommentsNotLoad = false;
        getFeatures();
        getPackages();
        getComments();
    }

    /**
     * Until all three have answered, neither branch matches: the dialog stays up and neither
     * layout changes.
     */
    private void checkFlag(){
        // For example, features 200, packages 500 and comments 200: everything has answered but
        // packages failed, so the second branch shows the retry layout.
        if(didFeaturesLoad && didPackagesLoad && didCommentsLoad){
            CustomDialog.getInstance().dismiss();
            constraint_main.setVisibility(View.VISIBLE);
            linear_try_again.setVisibility(View.GONE);
        }else if((didFeaturesLoad || didFeaturesNotLoad) && (didPackagesLoad || didPackagesNotLoad) && (didCommentsLoad || didCommentsNotLoad)){
            CustomDialog.getInstance().dismiss();
            constraint_main.setVisibility(View.GONE);
            linear_try_again.setVisibility(View.VISIBLE);
        }
    }

    public void getFeatures() {
        // Only this request shows the dialog, which covers all three; checkFlag dismisses it once
        // each has answered.
        CustomDialog.getInstance().show();
        new LeaderBoardOkHttpConnection().getJson(getResources().getString(R.string.ws_store_get_features), new IAsyncConnection() {
            @Override
            public void onDataLoaded(String response, int responseCode) {
                // A detached fragment drops the reply without setting a flag.
                if (!isAdded())
                    return;
                // The reply is parsed before the code is checked; the adapter is built only on
                // 200.
                featuresModels = JSONParser.featuresModelArrayList(response);
                handleResponseCodeFeatures(responseCode);
                checkFlag();
            }
        }, "GET", null, getActivity());
    }

    private void handleResponseCodeFeatures(int responseCode) {
        switch (responseCode) {
            case 200:
                // The adapter is set before the flag, so by the time checkFlag can show the main
                // layout this list is filled.
                setRecyclerFeaturesAdapter();
                didFeaturesLoad = true;
                break;
            case 204:
                // 204 and any other code count as answered but failed, which sends checkFlag to
                // the retry layout once the others answer.
                didFeaturesNotLoad = true;
                break;
            default:
                didFeaturesNotLoad = true;
                break;
        }
    }

    private void getPackages() {
        new LeaderBoardOkHttpConnection().getJson(getResources().getString(R.string.ws_store_get_package_info), new IAsyncConnection() {
            @Override
            public void onDataLoaded(String response, int responseCode) {
                if (!isAdded())
                    return;
                // Same order as features: parse, set adapter or flag in the handler, then
                // checkFlag.
                packageModels = JSONParser.packageModelArrayList(response);
                handleResponseCodePackages(responseCode);
                checkFlag();
            }
        }, "GET", null, getActivity());
    }

    private void handleResponseCodePackages(int responseCode) {
        switch (responseCode) {
            case 200:
                setRecyclerPackagesAdapter();
                didPackagesLoad = true;
                break;
            case 204:
                didPackagesNotLoad = true;
                break;
            default:
                didPackagesNotLoad = true;
                break;
        }
    }

    private void getComments() {
        new LeaderBoardOkHttpConnection().getJson(getResources().getString(R.string.ws_store_get_comment_info), new IAsyncConnection() {
            @Override
            public void onDataLoaded(String response, int responseCode) {
                if (!isAdded())
                    return;
                commentsModels = JSONParser.commentModelArrayList(response);
                // Comments are the last of the three requests started, but replies can come in any
                // order, so every callback runs checkFlag.
                handleResponseCodecomments(responseCode);
                checkFlag();
            }
        }, "GET", null, getActivity());
    }

    private void handleResponseCodecomments(int responseCode) {
        switch (responseCode) {
            case 200:
                setRecyclerCommentsAdapter();
                didCommentsLoad = true;
                break;
            case 204:
                didCommentsNotLoad = true;
                break;
            default:
                didCommentsNotLoad = true;
                break;
        }
    }

    private void setRecyclerFeaturesAdapter() {
        // Features also get the width returned by ScreenDimens.getPercentWidth(40).
        featuresAdapter = new FeaturesAdapter(featuresModels, ScreenDimens.getInstance(getActivity()).getPercentWidth(40), getActivity());
        recycler_features.setAdapter(featuresAdapter);

    }

    private void setRecyclerPackagesAdapter() {
        packagesAdapter = new PackagesAdapter(packageModels, getActivity());
        recycler_packages.setAdapter(packagesAdapter);
    }

    private void setRecyclerCommentsAdapter() {
        commentsAdapter = new CommentsAdapter(commentsModels, getActivity());
        recycler_comments.setAdapter(commentsAdapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_try_again:
               // Without a network connection only a toast is shown, and the flags and layouts
               // stay as they are.
               if (NetworkUtil.getInstance(getActivity()).haveNetworkConnection())
                    setData();
               else
                    CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.noInternet));
                 break;
            case R.id.txt_not_yet:
                openMainFragment();
                // Logs the "not yet" choice as a purchase analytics event before or after leaving
                // has no effect on navigation.
                App.getInstance().sendEvent("purchase", "فعلا نه", "فعلا نه");
                break;


        }
    }
    /**
     * Pops the back stack immediately (this shop's entry), then puts the main pager fragment into
     * the container under tag "MAIN_FRAGMENT" and removes this fragment.
     */
    public void openMainFragment() {

        if (getActivity().getSupportFragmentManager() != null) {
            // Runs synchronously, so the stack is already popped before the replace below is
            // queued.
            getActivity().getSupportFragmentManager().popBackStackImmediate();
            getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.animator.enter
                    , R.animator.exit, R.animator.enter, R.animator.exit)
                    .replace(R.id.container, ((MainActivity) getActivity()).viewPagerMainFragment, "MAIN_FRAGMENT").commit();
            // Removal is a separate transaction committed after the replace.
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        } else {
            CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.unknown_error));
        }
    }
}
