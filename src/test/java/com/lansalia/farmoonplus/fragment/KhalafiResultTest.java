/*
 * Checks the violation result screen reached through KhalafiFragmentTest.result. It covers plate
 * text, total and count, each row's fields, and copy buttons that put ids on the clipboard. It
 * also covers the pay and objection pages, the wheelchair sign on a plate, the saved barcode
 * history capped at two, and the review that appears only once. The last test checks the script
 * the pay page runs to fill its bill and payment ids. Expected values come from what the stub
 * servers answer for each barcode.
 */
package com.lansalia.farmoonplus.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.home;
import static testsupport.Screens.idle;
import static testsupport.Screens.text;
import static testsupport.Screens.until;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.fragment.bottomsheet.BottomNavigationTabsTest;
import com.lansalia.farmoonplus.util.BarcodePlaque;
import com.lansalia.farmoonplus.util.SpManager;
import com.lansalia.farmoonplus.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class KhalafiResultTest {
    /**
     * Text of the toast shown after the review. Whether it was shown tells whether the review ran.
     */
    private static final String THANKS = "از امتیاز دهی شما سپاسگذاریم";

    /**
     * Scrolls first because RecyclerView binds holders only near the visible range. Idling lets
     * layout run so that a holder for the position exists.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void resultShowsPlateTotalAndRowsThatCopyPayAndObject() throws Exception {
        MainActivity activity = home();
        View view = KhalafiFragmentTest.result(activity, "12345678").getView();
        assertEquals("۶۷", text(view, R.id.textPlaque1_car));
        assertEquals("۱۲ب۳۴۵", text(view, R.id.textPlaque2_car));
        // The total and the count are written in Persian digits. The count matches the three rows
        // in the adapter.
        assertEquals("مجموع مبلغ: ۲٬۸۰۰٬۰۰۰ ریال", text(view, R.id.accidents_vin));
        assertEquals("تعداد : ۳ مورد", text(view, R.id.accidents_number));

        RecyclerView list = view.findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("نوع تخلف : عبور از چراغ قرمز", text(first, R.id.accident_cause));
        assertEquals("محل تخلف : میدان آزادی", text(first, R.id.accident_color));
        assertEquals("شهر تخلف : تهران", text(first, R.id.jarimeCity));
        assertEquals("تاریخ : ۱۴۰۲/۰۵/۱۲ ۱۰:۲۴", text(first, R.id.accident_date));
        assertEquals("مبلغ جریمه : ۱۰۰۰۰۰۰", text(first, R.id.accident_city));
        assertEquals("شناسه پرداخت ۱۰۰۰۰۰۰۰۱", text(first, R.id.shenase_pardakht));
        assertEquals("شناسه قبض ۲۰۰۰۰۰۰۰۰۱", text(first, R.id.shenase_ghabz));
        // Each copy button puts the plain ASCII id on the clipboard, not the Persian-digit text
        // shown in the row.
        first.findViewById(R.id.img_copy_shenase_ghabz).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("2000000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        first.findViewById(R.id.img_copy_shenase_pardakht).performClick();
        assertEquals("100000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The third row's pay button is hidden, while the first row's button opens the pay page in
        // the last test.
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.btn_pardakht).getVisibility());

        row(list, 0).findViewById(R.id.btn_eteraz).performClick();
        EterazFragment objection = until(activity, EterazFragment.class);
        BottomNavigationTabsTest.assertLoadsServedPage(objection.webView, R.string.eteraz_url);
    }

    @Test
    public void disabledCarPlateShowsItsSignHereAndInTheHomeSlot() {
        MainActivity activity = home();
        SpManager.setUserPenalties(activity, new ArrayList<>(Arrays.asList(new BarcodePlaque("M1234567890", "123_45678"))));
        View view = KhalafiFragmentTest.result(activity, "11223344").getView();
        assertEquals("۶۷", text(view, R.id.textPlaque1_car));
        // Barcode 11223344 gives a plate whose second part ends with the wheelchair sign, and its
        // first row has the pay button hidden.
        assertEquals("۳۴۵ ♿", text(view, R.id.textPlaque2_car));
        RecyclerView list = view.findViewById(R.id.recycler_view);
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.btn_pardakht).getVisibility());

        // Back home, the saved motor barcode fills the motor slot and the new car result fills the
        // second car slot, in list order. The sign is repeated there.
        activity.onBackPressed();
        View home = until(activity, KhalafiFragment.class).getView();
        assertEquals(View.VISIBLE, home.findViewById(R.id.constraint_pelak_motor).getVisibility());
        assertEquals("۱۲۳", text(home, R.id.textPlaque1_motor));
        assertEquals(View.VISIBLE, home.findViewById(R.id.constraint_pelak_car_two).getVisibility());
        assertEquals("۶۷", text(home, R.id.textPlaque1_car_two));
        assertEquals("۳۴۵ ♿", text(home, R.id.textPlaque2_car_two));
    }

    @Test
    public void lastTwoBarcodesAreKeptAndTheReviewComesOnce() {
        MainActivity activity = home();
        // Two barcodes are already saved, so the first query drops 11111111 and appends 12345678.
        // Repeating the same barcode leaves the list at two, giving 22222222 then 12345678.
        SpManager.setUserPenalties(activity, new ArrayList<>(Arrays.asList(
                new BarcodePlaque("11111111", "11ب11111"), new BarcodePlaque("22222222", "22ب22222"))));
        KhalafiFragmentTest.result(activity, "12345678");
        // The review follows the first result only. After the toast log is reset, the second
        // result shows no thanks toast.
        until("review thanks", () -> ShadowToast.showedToast(THANKS));
        ShadowToast.reset();
        activity.onBackPressed();
        until(activity, KhalafiFragment.class);
        KhalafiFragmentTest.result(activity, "12345678");
        idle();
        assertFalse(ShadowToast.showedToast(THANKS));

        ArrayList<BarcodePlaque> saved = SpManager.getUserPenalties(activity);
        assertEquals(2, saved.size());
        assertEquals("22222222", saved.get(0).getBarcode());
        assertEquals("12345678", saved.get(1).getBarcode());
    }

    @Test
    public void payPageGetsBothIdsByScriptAfterItLoads() {
        MainActivity activity = home();
        RecyclerView list = KhalafiFragmentTest.result(activity, "12345678").getView().findViewById(R.id.recycler_view);
        row(list, 0).findViewById(R.id.btn_pardakht).performClick();
        WebView page = until(activity, PayPenaltyFragment.class).webview_trafficplan;
        ShadowWebView shadow = shadowOf(page);
        assertEquals(activity.getString(R.string.pay_penalty_url), shadow.getLastLoadedUrl());
        // onPageFinished is called by hand. Advancing the looper 1.5 seconds lets the filling
        // script run, and the script then shows up as the last loaded URL with both ids from the
        // first row.
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(shadow.getLastLoadedUrl().contains("bill.value = \"2000000001\";payid.value = \"100000001\";"));

        // With both ids set to 0 there is nothing to fill. After the same page-finished call, the
        // last loaded URL is still the pay page.
        PayPenaltyFragment none = new PayPenaltyFragment();
        Bundle ids = new Bundle();
        ids.putString("paymentId", "0");
        ids.putString("billId", "0");
        none.setArguments(ids);
        Utility.transactFragment(none, activity);
        idle();
        ShadowWebView noneShadow = shadowOf(none.webview_trafficplan);
        noneShadow.getWebViewClient().onPageFinished(none.webview_trafficplan, noneShadow.getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(activity.getString(R.string.pay_penalty_url), noneShadow.getLastLoadedUrl());
    }
}
