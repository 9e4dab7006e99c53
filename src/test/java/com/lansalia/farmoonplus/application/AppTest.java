/*
 * Checks the state App.onCreate leaves once Robolectric has created the manifest application. The
 * App singleton and Config context point at it, an anonymous Parse user is current, a Firebase
 * instance id is available, the default locale is "fa", and inCarMode is stored as false. It then
 * sends an event and waits for the analytics stub to receive it.
 */
package com.lansalia.farmoonplus.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static testsupport.StubServers.await;
import static testsupport.StubServers.field;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.parse.ParseAnonymousUtils;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import ir.zenvadex.Config;
import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void onCreateSetsUpEverythingAndEventsReachAnalytics() {
        List<Map<String, Object>> received = field(field(StubServers.start(), "analytics"), "received");
        App app = (App) RuntimeEnvironment.getApplication();

        assertSame(app, App.getInstance());
        assertSame(app, Config.getInstance().getContext());
        ParseUser user = ParseUser.getCurrentUser();
        assertNotNull(user);
        assertTrue(ParseAnonymousUtils.isLinked(user));
        assertNotNull(FirebaseInstanceId.getInstance().getInstanceId());
        assertEquals("fa", Locale.getDefault().getLanguage());
        // The default of true means this only passes if onCreate actually wrote false.
        assertFalse(app.getSharedPreferences("farmoon", Context.MODE_PRIVATE).getBoolean("inCarMode", true));

        // The nanoTime suffix lets await match this run's event and no earlier one.
        String action = "start-" + System.nanoTime();
        app.sendEvent("test", action, "label");
        await("page view " + action, () -> received.stream().anyMatch(item -> action.equals(item.get("subject"))));
    }
}
