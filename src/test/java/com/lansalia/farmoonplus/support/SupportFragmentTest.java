/*
 * Checks in one Robolectric test that the support screen fills its expandable FAQ list from
 * bundled data and that its channel button starts a view intent for the channel's web address. The
 * stub servers are started, the main activity is built, the fragment is put on it, and the main
 * looper is idled so the fragment's view and adapter exist before any lookup.
 */
package com.lansalia.farmoonplus.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.util.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {

    @Test
    public void faqComesFromTheAssetAndTelegramOpensTheChannel() {
        StubServers.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SupportFragment support = new SupportFragment();
        Utility.transactFragment(support, activity);
        // Runs what was posted to the main thread, such as the fragment's transaction, so the list
        // below can be found in the fragment's view.
        shadowOf(Looper.getMainLooper()).idle();

        ExpandableListView list = support.getView().findViewById(R.id.expandableListView);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("چطور اشتراک ویژه بخرم؟", list.getExpandableListAdapter().getGroup(1));
        // Group 1 is the second of the three questions. Asking for its first child with null as
        // the view to reuse makes the adapter build a new answer view, whose text is then
        // compared.
        TextView answer = (TextView) list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        assertEquals("از منوی کناری گزینه خرید اشتراک را بزنید و بسته مورد نظر را انتخاب کنید.", answer.getText().toString());

        support.getView().findViewById(R.id.telegrambtn).performClick();
        Intent telegram = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, telegram.getAction());
        assertEquals("https://t.me/examplechannel", telegram.getData().toString());
    }
}
