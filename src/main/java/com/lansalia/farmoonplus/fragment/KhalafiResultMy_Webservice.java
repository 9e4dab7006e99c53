/*
 * Shows a vehicle's traffic-penalty inquiry result from the "data" JSON argument. The plate is
 * drawn in a car or motorcycle frame, chosen by whether the "barcode" argument starts with "M".
 * The penalties fill a vertical list, and the total and the count go in text views. The first
 * result recorded in preferences also stores the session count and opens the Play in-app review
 * flow. Each new result's barcode and plate join a short list of recent plates kept through
 * SpManager.
 */
package com.lansalia.farmoonplus.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.adapter.KhalafiAdapter;
import com.lansalia.farmoonplus.application.App;
import com.lansalia.farmoonplus.model.penalties.UserPenalties;
import com.lansalia.farmoonplus.util.BarcodePlaque;
import com.lansalia.farmoonplus.util.CustomToast;
import com.lansalia.farmoonplus.util.JSONParser;
import com.lansalia.farmoonplus.util.SpManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class KhalafiResultMy_Webservice extends Fragment {

    private RecyclerView recyclerView;
    private KhalafiAdapter khalafiAdapter;
    private TextView textPlaque2_car, textPlaque1_car, textPlaque2_motor, textPlaque1_motor;
    private ConstraintLayout constraint_pelak_car, constraint_pelak_motor;

    private ArrayList<UserPenalties> userPenalties;
    private TextView takhalofPrice, takhalofNumber;
    private ArrayList<BarcodePlaque> barcodePlaques;
    /**
     * Set in onCreate and cleared once the recent-plate list is saved. A view rebuilt for the same
     * instance, for example on return from the back stack, shows the result again without saving
     * it twice.
     */
    private boolean isFromKhalafiFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFromKhalafiFragment = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.khalafi_result_my, container, false);
        ((MainActivity) getActivity()).changeLocale();
        ((MainActivity) getActivity()).checkCurrentFragment(this);
        ((MainActivity) getActivity()).setToolbarText(getResources().getString(R.string.your_penalties));
        // Order matters: setData needs the views from initViews, and setRecyclerAdapter needs the
        // list that setData parses.
        initViews(view);
        setData();
        setRecyclerView();
        setRecyclerAdapter();

        // The review flow starts only on the first result: the session of that result is kept
        // (MainActivity has counted its session by then, so it is at least 1).
        if (SpManager.getFirstPenaltyTaken(getActivity()) == 0) {
            SpManager.setFirstPenaltyTaken(getActivity(), SpManager.getAppSessionCount(getActivity()));
            setRate();
        }
        Log.d("KhalafiResultMy_Webservice", "onCreateView");
        return view;
    }

    /**
     * Both callbacks arrive asynchronously, perhaps after this screen was left, so they use the
     * activity of the call.
     */
    private void setRate() {
        final Activity activity = getActivity();
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // requestReviewFlow fetches a ReviewInfo, and the flow is launched only when that
        // succeeds; the launch result picks which analytics event is sent.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(flowTask -> {
                    if (flowTask.isSuccessful()) {
                        CustomToast.getInstance(activity).showToast("از امتیاز دهی شما سپاسگذاریم");
                        App.getInstance().sendEvent("first_khalafi_rate_ok", "virality_rate_ok");
                    } else {
                        App.getInstance().sendEvent("first_khalafi_rate_fail", "virality_rate_fail");
                    }
                });
            } else {
                CustomToast.getInstance(activity).showToast("Error");
            }
        });

    }

    private void initViews(View v) {
        recyclerView = v.findViewById(R.id.recycler_view);
        textPlaque1_car = v.findViewById(R.id.textPlaque1_car);
        textPlaque2_car = v.findViewById(R.id.textPlaque2_car);
        textPlaque1_motor = v.findViewById(R.id.textPlaque1_motor);
        textPlaque2_motor = v.findViewById(R.id.textPlaque2_motor);
        constraint_pelak_car = v.findViewById(R.id.constraint_pelak_car);
        constraint_pelak_motor = v.findViewById(R.id.constraint_pelak_motor);
        takhalofPrice = v.findViewById(R.id.accidents_vin);
        takhalofNumber = v.findViewById(R.id.accidents_number);

    }

    private void setRecyclerView() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    private void setRecyclerAdapter() {
        khalafiAdapter = new KhalafiAdapter(null, getActivity(), userPenalties, "WEBSERVICE");
        recyclerView.setAdapter(khalafiAdapter);
    }


    private void setData() {

        // setData requires arguments holding both "barcode" and "data".
        Bundle bundle = getArguments();
        String barcode = bundle.getString("barcode");
        String jsonResault = bundle.getString("data");
        // The parsed list must hold at least one penalty, since its first entry supplies the plate
        // and barcode and its last entry the total.
        userPenalties = JSONParser.userPenalties(jsonResault);
        DecimalFormat decim = new DecimalFormat("#,###");
        if (barcode.startsWith("M")) {
            App.getInstance().sendEvent("خلافی خودرو", "موتور", "استعلام");

            constraint_pelak_motor.setVisibility(View.VISIBLE);
            constraint_pelak_car.setVisibility(View.GONE);

            // Motorcycle plates are split at the first "_": "AB_CD" puts "CD" here and "AB" in
            // textPlaque1_motor. Without "_", indexOf gives -1 and substring(0, -1) on the next
            // line throws.
            textPlaque2_motor.setText(enToFa(userPenalties.get(0).getPlaque().substring(userPenalties.get(0).getPlaque().indexOf("_") + 1)));
            textPlaque1_motor.setText(enToFa(userPenalties.get(0).getPlaque().substring(0, userPenalties.get(0).getPlaque().indexOf("_"))));

        } else {
            constraint_pelak_car.setVisibility(View.VISIBLE);
            constraint_pelak_motor.setVisibility(View.GONE);

            String plaque = userPenalties.get(0).getPlaque();
            // Plates containing "ان" are cut at fixed offsets 10–12 and 17–20, with a wheelchair
            // sign appended; other plates are cut at 6–8 and 0–6. A plate too short for these
            // offsets throws StringIndexOutOfBoundsException, which is caught and printed, so that
            // text view keeps its layout text.
            if (plaque.contains("ان")) {
                App.getInstance().sendEvent("خلافی خودرو", "ماشین", "استعلام");
                try {
                    textPlaque1_car.setText(enToFa(plaque.substring(10, 12)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    textPlaque2_car.setText(enToFa(plaque.substring(17, 20) + " ♿"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                App.getInstance().sendEvent("خلافی خودرو", "ماشین", "استعلام");
                try {
                    // For example, an 8-character plate "12345678" shows "78" in textPlaque1_car
                    // and "123456" in textPlaque2_car, both in Persian digits.
                    textPlaque1_car.setText(enToFa(plaque.substring(6, 8)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    textPlaque2_car.setText(enToFa(plaque.substring(0, 6)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (isFromKhalafiFragment) {
            BarcodePlaque barcodePlaque = new BarcodePlaque(userPenalties.get(0).getBarcode(), userPenalties.get(0).getPlaque());
            barcodePlaques = SpManager.getUserPenalties(getActivity());
            // Keeps up to two recent plates, newest last. An empty list simply adds; one entry
            // adds unless it matches; two or more compares against the first two only and drops
            // index 0 before appending. [A, B] plus C gives [B, C], while [A, B] plus A stays
            // unchanged.
            if (barcodePlaques.size() == 0) {
                barcodePlaques.add(barcodePlaque);
            } else if (barcodePlaques.size() == 1) {
                // Matching uses contains, so a stored barcode that has the new one as a substring
                // counts as already saved.
                if (!barcodePlaques.get(0).getBarcode().contains(barcodePlaque.getBarcode()))
                    barcodePlaques.add(barcodePlaque);
            } else if (barcodePlaques.size() >= 2) {
                if (!barcodePlaques.get(0).getBarcode().contains(barcodePlaque.getBarcode()) && !barcodePlaques.get(1).getBarcode().contains(barcodePlaque.getBarcode())) {
                    barcodePlaques.remove(0);
                    barcodePlaques.add(barcodePlaque);
                }

            }

            SpManager.setUserPenalties(getActivity(), barcodePlaques);
            isFromKhalafiFragment = false;
        }
        // The total is read from the last entry's getSumPrice, not summed here; 1250000 formats as
        // "1,250,000" and then shows as "۱,۲۵۰,۰۰۰" with the rial suffix.
        takhalofPrice.setText("مجموع مبلغ: " + enToFa(decim.format(userPenalties.get(userPenalties.size() - 1).getSumPrice()) + " ریال"));
        takhalofNumber.setText("تعداد : " + enToFa(userPenalties.size() + " مورد"));
    }


    /**
     * Swaps each ASCII digit 0–9 for its Persian digit and leaves every other character, including
     * comma separators, unchanged. No replacement produces an ASCII digit, so their order does not
     * matter.
     */
    private String enToFa(String string) {

        string = string.replace("0", "۰");
        string = string.replace("1", "۱");
        string = string.replace("2", "۲");
        string = string.replace("3", "۳");
        string = string.replace("4", "۴");
        string = string.replace("5", "۵");
        string = string.replace("6", "۶");
        string = string.replace("7", "۷");
        string = string.replace("8", "۸");
        string = string.replace("9", "۹");


        return string;
    }


}
