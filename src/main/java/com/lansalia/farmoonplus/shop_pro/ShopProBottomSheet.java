/*
 * Bottom sheet dialog that lists the purchasable packages fetched from the store web service.
 * getInstance hands out one sheet per activity. onCreate lays it out at full width, turns off back
 * and outside-touch cancelling, and requests the packages. A 200 reply fills the list and hides
 * the progress bar; any other code closes the sheet with a failure toast. Tapping the "not yet"
 * text closes it, and dismiss clears the shared instance so the next getInstance builds and loads
 * a fresh sheet.
 */
package com.lansalia.farmoonplus.shop_pro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.connection.LeaderBoardOkHttpConnection;
import com.lansalia.farmoonplus.shop_pro.adapter.PackagesAdapter;
import com.lansalia.farmoonplus.shop_pro.model.PackageModel;
import com.lansalia.farmoonplus.util.CustomToast;
import com.lansalia.farmoonplus.util.JSONParser;

import java.util.ArrayList;

public class ShopProBottomSheet extends BottomSheetDialog implements View.OnClickListener {
    /**
     * Holds the Activity it was built with. dismiss clears it, and getInstance replaces it for
     * another activity, so each caller gets a sheet of its own activity.
     */
    private static ShopProBottomSheet ourInstance;
    private PackagesAdapter packagesAdapter;
    private TextView txt_not_yet;
    private RecyclerView recycler_packages;
    private ProgressBar progress;
    private Activity context;
    /**
     * Replaced by the parsed reply on every answer, before the status code is checked.
     */
    private ArrayList<PackageModel> packageModels = new ArrayList<>();

    public ShopProBottomSheet(Activity context) {
        super(context);
        this.context = context;
    }

    /**
     * The existing sheet is returned as is while it belongs to this activity; otherwise a new
     * sheet is built for it.
     */
    public static ShopProBottomSheet getInstance(Activity activity) {
        if (ourInstance == null || ourInstance.context != activity)
            ourInstance = new ShopProBottomSheet(activity);
        return ourInstance;
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.shop_pro_bottomsheet);
        // Fills the screen width while the height wraps the content.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initViews();
        setWidgetListeners();
        initRecyclerView(recycler_packages);
        getPackages();
    }

    private void initViews() {
        recycler_packages = findViewById(R.id.recycler_view);
        progress = findViewById(R.id.progress);
        txt_not_yet = findViewById(R.id.txt_not_yet);


    }

    private void setWidgetListeners() {
        txt_not_yet.setOnClickListener(this);

    }

    private void initRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);
        // Nested scrolling is off so the list moves with the sheet instead of scrolling on its
        // own.
        recyclerView.setNestedScrollingEnabled(false);
    }

    private void getPackages() {
        new LeaderBoardOkHttpConnection().getJson(context.getResources().getString(R.string.ws_store_get_package_info), (response, responseCode) -> {
            // Parsing happens before the code is checked, so an error reply is also passed to the
            // parser.
            packageModels = JSONParser.packageModelArrayList(response);
            handleResponseCodePackages(responseCode);
        }, "GET", null, context);
    }

    private void handleResponseCodePackages(int responseCode) {
        switch (responseCode) {
            case 200:
                // The adapter is set before the list is shown, so the list never appears empty
                // while loading.
                setRecyclerPackagesAdapter();
                recycler_packages.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                break;
            case 204:
                // 204 and every other non-200 code take the same path: close the sheet, then toast
                // through the stored activity.
                dismiss();
                CustomToast.getInstance(context).showToast(context.getResources().getString(R.string.fail_get_response_shop));
                break;
            default:
                dismiss();
                CustomToast.getInstance(context).showToast(context.getResources().getString(R.string.fail_get_response_shop));
                break;
        }
    }

    private void setRecyclerPackagesAdapter() {
        packagesAdapter = new PackagesAdapter(packageModels, context);
        recycler_packages.setAdapter(packagesAdapter);

    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cleared after the window closes so the next getInstance builds a new sheet, which
        // fetches the packages again in its onCreate.
        ourInstance = null;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }
}
