/*
 * Tests the my-penalties screen against the stub server, whose private maps are reached by
 * reflection through StubServers.field to register a token, add a plate and inject outages. The
 * first test adds a plate with 25 penalties and expects a first page of 20. Scrolling to the end
 * brings the count to 25, and asking again for the position that loaded page 2 opens no progress
 * dialog. The second test expects the unknown_error toast without a token and the network_error
 * toast on a 500. It also expects no toast when the answer arrives after the activity is
 * destroyed.
 */
package com.lansalia.farmoonplus.fragment.my_penalties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Screens.current;
import static testsupport.Screens.home;
import static testsupport.Screens.idle;
import static testsupport.Screens.text;
import static testsupport.Screens.toast;
import static testsupport.Screens.until;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.util.BarcodePlaque;
import com.lansalia.farmoonplus.util.SpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
public class MyPenaltiesTest {

    /**
     * Opens the penalties tab and then my penalties, waits for exactly one saved plaque and taps
     * it, checking the static plaque the fragment keeps. It returns the parent fragment's view for
     * later lookups.
     */
    private static View choosePlaque(MainActivity activity, String plaque) {
        activity.bottomNavigationView.setSelectedItemId(R.id.navigation_penalties);
        // The tab's view may not be in place straight after selecting it, so until polls for the
        // button instead of reading it once.
        until("penalties tab", () -> activity.findViewById(R.id.btn_my_penalties) != null);
        activity.findViewById(R.id.btn_my_penalties).performClick();
        MyPenaltiesFragment parent = until(activity, MyPenaltiesFragment.class);
        ListView plaques = parent.getView().findViewById(R.id.list_plaques);
        // Waits for exactly one row, matching the single BarcodePlaque each test saves.
        until("saved plaque", () -> plaques.getChildCount() == 1);
        plaques.performItemClick(plaques.getChildAt(0), 0, 0);
        assertEquals(plaque, MyPenaltiesFragment.plaque);
        return parent.getView();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void firstPageThenTheNextAddedOnScrollingToTheEnd() {
        // StubServers.start returns the server object, and "app" is read from it by field name;
        // the maps inside are untyped, hence the unchecked casts.
        Object app = StubServers.field(StubServers.start(), "app");
        // Maps the token to a phone number so that requests carrying this token are accepted by
        // the stub.
        StubServers.<Map<String, String>>field(app, "appTokens").put("my-penalties-token", "09120000000");
        List<Map<String, Object>> plates = (List<Map<String, Object>>) StubServers.<Map<String, Object>>field(app, "data").get("plates");
        // The plate is added only when no plate has this plaque, so stub data that already holds
        // it does not end up with two entries.
        if (plates.stream().noneMatch(plate -> "99ب88877".equals(plate.get("plaque")))) {
            List<Map<String, Object>> penalties = new ArrayList<>();
            // 25 penalties of 100000 each, with bill ids "300000001" up to "3000000025".
            for (int i = 1; i <= 25; i++) {
                Map<String, Object> penalty = new HashMap<>();
                penalty.put("date", "1402/01/" + i);
                penalty.put("type", "توقف ممنوع");
                penalty.put("place", "خیابان انقلاب");
                penalty.put("city", "تهران");
                penalty.put("price", 100000);
                penalty.put("billId", "30000000" + i);
                penalties.add(penalty);
            }
            Map<String, Object> plate = new HashMap<>();
            plate.put("barcode", "99887766");
            plate.put("plaque", "99ب88877");
            plate.put("penalties", penalties);
            plates.add(plate);
        }
        MainActivity activity = home();
        SpManager.setToken(activity, "my-penalties-token");
        SpManager.setUserPenalties(activity, new ArrayList<>(Collections.singletonList(new BarcodePlaque("99887766", "99ب88877"))));
        View view = choosePlaque(activity, "99ب88877");

        // The count after the first page is 20, written in Persian digits.
        until("page 1", () -> text(view, R.id.accidents_number).equals("تعداد : ۲۰ مورد"));
        // 25 × 100,000 = 2,500,000 rial, so the total covers all 25 penalties even though only 20
        // are listed yet.
        assertEquals("مجموع مبلغ: ۲٬۵۰۰٬۰۰۰ ریال", text(view, R.id.accidents_vin));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));

        RecyclerView list = view.findViewById(R.id.recycler_view);
        // A scroll far beyond the content reaches the end of the list, which is what asks for the
        // next page.
        list.scrollBy(0, 100000);
        until("page 2", () -> text(view, R.id.accidents_number).equals("تعداد : ۲۵ مورد"));
        assertEquals(25, list.getAdapter().getItemCount());
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // Position 19, the last row of page 1 counted from 0, must still be in view after page 2
        // is appended.
        assertTrue(rows.findFirstVisibleItemPosition() <= 19 && 19 <= rows.findLastVisibleItemPosition());
        // The per-plaque list is a child fragment held in the parent's child fragment manager
        // under my_penalties_container.
        MyPenaltiesByPlaqueFragment child = (MyPenaltiesByPlaqueFragment) current(activity).getChildFragmentManager().findFragmentById(R.id.my_penalties_container);
        child.loadMore(19); // the position that asked for page 2: no request, so no progress dialog
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }

    @Test
    public void withoutAppTokenOrWithTheServiceDownTheirToastsShow() {
        StubServers.start();
        // The controller is kept so that the activity can be paused, stopped and destroyed later
        // in this test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // No token is stored, so the first request through choosePlaque is expected to end in the
        // unknown_error toast.
        SpManager.setUserPenalties(activity, new ArrayList<>(Collections.singletonList(new BarcodePlaque("12345678", "12ب34567"))));
        ListView plaques = choosePlaque(activity, "12ب34567").findViewById(R.id.list_plaques);
        until("401 toast", () -> activity.getString(R.string.unknown_error).equals(toast()));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));

        // start is called again only to get the server object and reach its maps.
        Object app = StubServers.field(StubServers.start(), "app");
        StubServers.<Map<String, String>>field(app, "appTokens").put("my-penalties-token", "09120000000");
        SpManager.setToken(activity, "my-penalties-token");
        Map<String, Integer> outages = StubServers.field(app, "outages");
        // The outage key "my_penalties" makes the stub answer 500; finally clears it so it does
        // not outlive this test.
        outages.put("my_penalties", 500);
        try {
            plaques.performItemClick(plaques.getChildAt(0), 0, 0);
            until("500 toast", () -> activity.getString(R.string.network_error).equals(toast()));

            // an answer that comes after the screen was gone (its activity destroyed) shows nothing
            plaques.performItemClick(plaques.getChildAt(0), 0, 0);
            // Commits the child fragment for the second tap before waiting on the request.
            current(activity).getChildFragmentManager().executePendingTransactions();
            boolean[] answered = new boolean[1];
            // SERIAL_EXECUTOR runs tasks one at a time in submission order, so this marker turns
            // true only once the tasks queued before it have finished.
            AsyncTask.SERIAL_EXECUTOR.execute(() -> answered[0] = true);
            StubServers.await("the answer", () -> answered[0]);
            // Toasts are reset here so that only toasts shown after the activity is destroyed are
            // counted.
            ShadowToast.reset();
            // The activity is destroyed before idle(), so the main-thread callbacks still queued
            // run with the screen already gone.
            controller.pause().stop().destroy();
            idle();
            assertEquals(0, ShadowToast.shownToastCount());
        } finally {
            outages.clear();
        }
    }
}
