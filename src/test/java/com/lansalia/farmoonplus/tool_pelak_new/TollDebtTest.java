/*
 * Drives the toll-debt inquiry of the penalties tab from end to end. The plate form answers a bad
 * mobile number or a bad plate part with a toast, and a plate without debts with a toast. It shows
 * the error toast while the stub server reports an outage, and otherwise opens the debt list with
 * its formatted total. Leaving the form logs an interstitial ad request for a non-premium user and
 * none once premium was bought. Each case goes through ask, which refills the same live form view
 * and presses the inquiry button.
 */
package com.lansalia.farmoonplus.tool_pelak_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.Screens.buyPremium;
import static testsupport.Screens.current;
import static testsupport.Screens.home;
import static testsupport.Screens.text;
import static testsupport.Screens.toast;
import static testsupport.Screens.until;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
public class TollDebtTest {

    /**
     * Writes the four plate parts, in the order the tests pass them, and the mobile number into
     * the form, then submits. The view must be the one the plate fragment currently shows.
     */
    private static void ask(View form, String p1, String letter, String p3, String p4, String mobile) {
        ((EditText) form.findViewById(R.id.textPlaque1)).setText(p1);
        ((EditText) form.findViewById(R.id.textPlaque2)).setText(letter);
        ((EditText) form.findViewById(R.id.textPlaque3)).setText(p3);
        ((EditText) form.findViewById(R.id.textPlaque4)).setText(p4);
        ((EditText) form.findViewById(R.id.phoneEdittext)).setText(mobile);
        form.findViewById(R.id.estelamavarezBtn).performClick();
    }

    @Test
    public void debtsOfThePlateOpenWithTheirTotalAndLeavingTheFormShowsNonPremiumAnAd() throws Exception {
        MainActivity activity = home();
        activity.bottomNavigationView.setSelectedItemId(R.id.navigation_penalties);
        until("penalties tab", () -> activity.findViewById(R.id.btn_toll_debt) != null);
        activity.findViewById(R.id.btn_toll_debt).performClick();
        View form = until(activity, TollPelakFragment.class).getView();

        // With a valid plate but a ten-digit mobile starting 08, the form answers with the
        // wrong-number toast. The next ask keeps a valid mobile and puts a letter into the first
        // plate part.
        ask(form, "12", "ب", "345", "67", "0812345678");
        assertEquals(activity.getString(R.string.wrongNumber), toast());
        ask(form, "1a", "ب", "345", "67", "09123456789");
        assertEquals(activity.getString(R.string.wrongPelak), toast());
        // A repeat of the bad-mobile ask, with no assertion, comes before a plate whose third part
        // has a single digit, which must give the wrong-plate toast.
        ask(form, "12", "ب", "345", "67", "0812345678");
        ask(form, "12", "ب", "3", "67", "09123456789");
        assertEquals(activity.getString(R.string.wrongPelak), toast());
        ask(form, "45", "د", "678", "11", "09123456789");
        until("no debt", () -> "پلاک شما بدهی ندارد".equals(toast()));
        // The stub app backend keeps a map of outages by name. Putting toll_debts in it makes that
        // inquiry fail, and the finally block empties the map so the following inquiries reach the
        // backend again.
        Map<String, Integer> outages = StubServers.field(StubServers.field(StubServers.start(), "app"), "outages");
        outages.put("toll_debts", 0);
        try {
            ask(form, "12", "ب", "345", "67", "09123456789");
            until("error toast", () -> activity.getString(R.string.error).equals(toast()));
        } finally {
            outages.clear();
        }

        ask(form, "12", "ب", "345", "67", "09123456789");
        // The same plate, once the outage is gone, opens the debt fragment. Its total is compared
        // in Persian digits with a thousands separator, and its list holds two debts.
        View debts = until(activity, TollDebtFragment.class).getView();
        assertTrue(text(debts, R.id.txt_plaque).contains("ب"));
        assertEquals("مجموع بدهی: ۵۷۰٬۰۰۰ ریال", text(debts, R.id.txt_total));
        assertEquals(2, ((ListView) debts.findViewById(R.id.list_debts)).getAdapter().getCount());
        // leaving the form (a non-premium user) asked the ads stand-in for an interstitial
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").size() > 0);

        // After premium is bought and the log is cleared, two back presses go from the debt list
        // to the form and then off the form. This time no interstitial request may be logged.
        buyPremium(activity);
        ShadowLog.clear();
        activity.onBackPressed();
        until(activity, TollPelakFragment.class);
        activity.onBackPressed();
        until("form left", () -> !(current(activity) instanceof TollPelakFragment));
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
    }
}
