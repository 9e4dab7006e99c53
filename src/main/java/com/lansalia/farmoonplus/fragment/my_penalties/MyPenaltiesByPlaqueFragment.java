/*
 * Shows one vehicle's penalties, fetched page by page with 20 rows per page for the plaque held in
 * MyPenaltiesFragment.plaque, with a running total price and count. onCreateView wires the views
 * and the scroll listener, then requests page 1. Each reply goes through
 * handleResponseCodeByPlaque, which adds the page to userPenalties, rebuilds the layout manager
 * and adapter, and scrolls back to where the user was. It then tells the parent fragment this load
 * is done. Reaching the last row while scrolling down calls loadMore, which raises page and
 * repeats the request.
 */
package com.lansalia.farmoonplus.fragment.my_penalties;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.adapter.KhalafiAdapter;
import com.lansalia.farmoonplus.application.App;
import com.lansalia.farmoonplus.connection.LeaderBoardOkHttpConnection;
import com.lansalia.farmoonplus.interfaces.IAsyncConnection;
import com.lansalia.farmoonplus.interfaces.ILoadMore;
import com.lansalia.farmoonplus.model.penalties.UserPenalties;
import com.lansalia.farmoonplus.util.CustomToast;
import com.lansalia.farmoonplus.util.JSONParser;
import com.lansalia.farmoonplus.util.Views.CustomDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class MyPenaltiesByPlaqueFragment extends Fragment implements ILoadMore {

    private RecyclerView recyclerView;
    private TextView takhalofPrice, takhalofNumber;
    /**
     * All pages loaded so far, in arrival order; null until the first successful reply, when page
     * 1's list becomes it.
     */
    private ArrayList<UserPenalties> userPenalties;
    private KhalafiAdapter khalafiAdapter;


    /**
     * 1-based page number sent as the page query parameter; loadMore raises it before each further
     * request.
     */
    private int page = 1;
    /**
     * Position of the last row that triggered a page request; loadMore only asks again for a
     * larger position, so repeated scroll events on the same bottom row don't request the same
     * page twice.
     */
    private int lastPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.my_penalties_by_plaque_fragment, container, false);
        ((MainActivity) getActivity()).changeLocale();

        initViews(view);
        setWidgetListeners();
        App.getInstance().sendEvent("جرایم من", "به تفکیک مکان","به تفکیک مکان");
        // The first request goes out with page still 1.
        getMyPenaltiesByPlaque(MyPenaltiesFragment.plaque);
        return view;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        takhalofPrice = view.findViewById(R.id.accidents_vin);
        takhalofNumber = view.findViewById(R.id.accidents_number);

    }

    /**
     * Scrolling down to the last row asks loadMore for the next page.
     */
    private void setWidgetListeners() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
                int last = manager == null ? RecyclerView.NO_POSITION : manager.findLastVisibleItemPosition();
                // Only downward scrolls count, and only when the last adapter row is visible: with
                // 20 rows loaded, a visible index of 19 calls loadMore(19).
                if (dy > 0 && last != RecyclerView.NO_POSITION && last == view.getAdapter().getItemCount() - 1)
                    loadMore(last);
            }
        });
    }

    private void setRecyclerView() {
        // Runs after every successful page, so each page gets a fresh vertical
        // LinearLayoutManager.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
    }

    private void setRecyclerAdapter() {

        // The adapter is built over the whole accumulated list, not just the newest page.
        khalafiAdapter = new KhalafiAdapter(null, getActivity(), userPenalties, "WEBSERVICE");
        recyclerView.setAdapter(khalafiAdapter);
    }

    private void handleResponseCodeByPlaque(int responseCode, String response) {

        switch (responseCode) {
            case 200:
                try {

                    // The first page starts the list and each further page is added to it; a new
                    // adapter is built from it below.
                    ArrayList<UserPenalties> pagePenalties = JSONParser.myPenaltiesByPlaque(response);
                    // On page 1 the parsed list replaces userPenalties; for later pages it is
                    // appended, so the list grows 20, 40, 60 as pages arrive.
                    if (page == 1)
                        userPenalties = pagePenalties;
                    else
                        userPenalties.addAll(pagePenalties);

                    // "#,###" groups thousands, so 1234567 becomes "1,234,567" before enToFa swaps
                    // the digits.
                    DecimalFormat formatter = new DecimalFormat("#,###");
                    // The total is read from the last element's getSumPrice. An empty accumulated
                    // list makes get(size - 1) throw, and the catch below leaves the labels and
                    // list as they were.
                    String formattedNumber = formatter.format(userPenalties.get(userPenalties.size()-1).getSumPrice());
                    takhalofPrice.setText("مجموع مبلغ: " + enToFa(formattedNumber + " ریال"));

                    // The count is the size of the list of all pages loaded so far.
                    takhalofNumber.setText("تعداد : " + enToFa(userPenalties.size() + " مورد"));
                    setRecyclerView();
                    setRecyclerAdapter();
                    recyclerView.setAdapter(khalafiAdapter);
                    // A new adapter starts at the top, so this returns to the row that triggered
                    // the load; on page 1 lastPosition is 0.
                    recyclerView.scrollToPosition(lastPosition);


                } catch (Exception e) {
                    // Any parse or view error is only printed: no toast is shown and the parent is
                    // still notified.
                    e.printStackTrace();
                }
                break;
            case 401:
                // 401 and any unlisted code show the unknown-error toast; only 500 shows the
                // network-error one. Each case logs an analytics event with the message as both
                // action and label.
                CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.unknown_error));
                App.getInstance().sendEvent("جریمه های من با پلاک", getResources().getString(R.string.unknown_error), getResources().getString(R.string.unknown_error));
                break;
            case 500:
                CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.network_error));
                App.getInstance().sendEvent("جریمه های من با پلاک", getResources().getString(R.string.network_error), getResources().getString(R.string.network_error));
                break;
            default:
                CustomToast.getInstance(getActivity()).showToast(getResources().getString(R.string.unknown_error));
                App.getInstance().sendEvent("جریمه های من با پلاک", getResources().getString(R.string.unknown_error), getResources().getString(R.string.unknown_error));
                break;
        }
    }

    private void getMyPenaltiesByPlaque(String plaque) {
        CustomDialog.getInstance().show();
        // The request is a GET to the configured address with plaque, page and perpage=20
        // appended, e.g. "...?plaque=X&page=2&perpage=20".
        new LeaderBoardOkHttpConnection().getJson(getResources().getString(R.string.ws_get_my_penalties_by_plaque) + "?plaque=" + plaque + "&page=" + page + "&perpage=20", new IAsyncConnection() {
            @Override
            public void onDataLoaded(String response, int responseCode) {
                // The parent's flag is set whatever the response code. The parent learns this load
                // finished even on errors, then runs its checkFlag. A screen left meanwhile has
                // nothing to show it on.
                if (!isAdded())
                    return;
                handleResponseCodeByPlaque(responseCode, response);
                ((MyPenaltiesFragment) getParentFragment()).didMyPenaltiesByPlaqueLoad = true;
                ((MyPenaltiesFragment) getParentFragment()).checkFlag();
            }
        }, "GET", null, getActivity());
    }

    /**
     * Swaps each ASCII digit for its Persian digit and leaves every other character alone, so
     * "1,234 " keeps its comma and space.
     */
    private String enToFa(String text) {
        return text.replace("0", "۰").replace("1", "۱").replace("2", "۲").replace("3", "۳").replace("4", "۴").
                replace("5", "۵").replace("6", "۶").replace("7", "۷").replace("8", "۸").replace("9", "۹");
    }

    @Override
    public void loadMore(int lastPosition) {

        // The page is raised before the request so the URL asks for the next page, and the
        // position is stored so a later call must come from a row further down.
        if (this.lastPosition < lastPosition) {
            page++;
            getMyPenaltiesByPlaque(MyPenaltiesFragment.plaque);
            this.lastPosition = lastPosition;

        }
    }
}
