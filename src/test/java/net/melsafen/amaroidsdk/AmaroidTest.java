/*
 * Tests the analytics SDK through TrackHelper against the stub analytics server, whose session map
 * and received-item list are read by reflection. setUp starts the stubs and nulls Amaroid's static
 * instance so each test begins without the previous test's state, and awaitItem polls the received
 * items for one of a kind whose key has a value. The tests cover a session created by the first
 * item and shared by later ones, a new session when the server forgets one, the manifest enable
 * flag, how view subjects are named, and an exception handler that reports before handing on.
 */
package net.melsafen.amaroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StubServers.await;
import static testsupport.StubServers.field;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AmaroidTest {
    private Application app;
    /**
     * Session ids the stub has issued, each mapped to the string it recorded for that session.
     */
    private Map<Long, String> sessions;
    private List<Map<String, Object>> received;

    /**
     * When activities are tracked automatically, this annotation's name is the subject instead of
     * the class name.
     */
    @TrackName("home")
    public static class NamedActivity extends Activity {
    }

    public static class HostActivity extends FragmentActivity {
    }

    public static class PlainFragment extends Fragment {
    }

    @Before
    public void setUp() throws Exception {
        Object analytics = field(StubServers.start(), "analytics");
        sessions = field(analytics, "sessions");
        received = field(analytics, "received");
        // The singleton field is reset through reflection because it is static and would otherwise
        // carry over between tests.
        java.lang.reflect.Field instance = Amaroid.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Every poll rescans all received items; the first match is returned.
     */
    private Map<String, Object> awaitItem(String kind, String key, String value) {
        List<Map<String, Object>> found = new ArrayList<>();
        await(kind + " " + value, () -> {
            for (Map<String, Object> item : received)
                if (kind.equals(item.get("kind")) && value.equals(item.get(key)))
                    found.add(item);
            return !found.isEmpty();
        });
        return found.get(0);
    }

    private long sessionOf(Map<String, Object> item) {
        // Parsed JSON numbers may not be Long, so Number.longValue normalizes the id before
        // comparisons.
        return ((Number) item.get("session_id")).longValue();
    }

    @Test
    public void firstEventCreatesSessionThatLaterItemsShare() {
        TrackHelper.trackEvent(app, "search", 3L, "a", "b");
        Map<String, Object> event = awaitItem("event", "category", "search");
        long session = sessionOf(event);
        assertEquals("1161", sessions.get(session));
        // The long 3 sent as value is read back from the stub as the double 3.0.
        assertEquals(3.0, event.get("value"));
        // The session id is also stored in the default shared preferences, where later items find
        // it.
        assertEquals(session, PreferenceManager.getDefaultSharedPreferences(app).getLong("MELSAFEN_ANALYTICS_SESSION_ID", -1));

        TrackHelper.trackViewSubject(app, "settings");
        TrackHelper.trackPush(app, 7L, "offer", "MainActivity", "x");
        TrackHelper.trackFatalException(app, new IllegalStateException("broken"));
        assertEquals(session, sessionOf(awaitItem("pageview", "subject", "settings")));
        assertEquals(session, sessionOf(awaitItem("push", "name", "offer")));
        await("exception", () -> received.stream().anyMatch(i -> "exception".equals(i.get("kind"))
                && String.valueOf(i.get("stack_trace")).startsWith("java.lang.IllegalStateException: broken")));
    }

    @Test
    public void unknownSessionIsResetAndTheItemSentAgain() {
        TrackHelper.trackEvent(app, "first", null, null, null);
        long old = sessionOf(awaitItem("event", "category", "first"));
        // Removing the session from the stub makes it unknown to the server; the next item is then
        // sent again under a new session, and the old id is kept under
        // MELSAFEN_ANALYTICS_PRE_SESSION_ID.
        sessions.remove(old);

        TrackHelper.trackEvent(app, "second", null, null, null);
        long renewed = sessionOf(awaitItem("event", "category", "second"));
        assertNotEquals(old, renewed);
        assertEquals(old, PreferenceManager.getDefaultSharedPreferences(app).getLong("MELSAFEN_ANALYTICS_PRE_SESSION_ID", -1));
    }

    @Test
    public void disabledInManifestSendsNothing() {
        // Changing the metadata on the package info makes the SDK read the flag as false for the
        // next call only, since it is set back to true right after.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        metaData.putBoolean("net.melsafen.amaroidsdk.ENABLE", false);
        TrackHelper.trackEvent(app, "while-disabled", null, null, null);
        metaData.putBoolean("net.melsafen.amaroidsdk.ENABLE", true);
        // one executor runs the items in order: once the marker is in, the first would be too
        TrackHelper.trackEvent(app, "marker", null, null, null);
        awaitItem("event", "category", "marker");
        assertTrue(received.stream().noneMatch(i -> "while-disabled".equals(i.get("category"))));
    }

    @Test
    public void viewSubjectsAreNamedByTrackNameOrClassName() {
        // Turned off in finally so activities built later are not tracked automatically.
        TrackHelper.setAutoTrackViewActivity(app, true);
        try {
            Robolectric.buildActivity(NamedActivity.class).setup();
            awaitItem("pageview", "subject", "home");
        } finally {
            TrackHelper.setAutoTrackViewActivity(app, false);
        }

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(1);
        host.setContentView(container);
        PlainFragment fragment = new PlainFragment();
        // commitNow attaches the fragment at once, so it has its host when tracked and is named
        // "HostActivity#PlainFragment": host simple name, '#', fragment simple name.
        host.getSupportFragmentManager().beginTransaction().add(1, fragment).commitNow();
        TrackHelper.trackViewSubject(app, fragment);
        awaitItem("pageview", "subject", "HostActivity#PlainFragment");

        try {
            // An object that is neither activity nor fragment is refused with
            // IllegalArgumentException naming its class.
            TrackHelper.trackViewSubject(app, 42);
            throw new AssertionError("an Integer is no view subject");
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains("java.lang.Integer"));
        }
    }

    @Test
    public void exceptionTrackerReportsThenHandsOn() {
        // Kept to restore in finally, since the tracker replaces the process-wide default handler.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        List<Boolean> reportedBefore = new ArrayList<>();
        // The recording handler notes whether the exception item had already reached the stub when
        // it was handed the throwable.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            handedOn.add(throwable);
            reportedBefore.add(received.stream().anyMatch(i -> "exception".equals(i.get("kind"))
                    && String.valueOf(i.get("stack_trace")).contains(throwable.getMessage())));
        });
        try {
            // Installs the tracker as the default handler, which hands exceptions on to the
            // recording handler set above.
            TrackHelper.enableExceptionTracker(app);
            // nanoTime makes the message unique, so an exception item from another test cannot
            // match.
            RuntimeException crash = new RuntimeException("crash-" + System.nanoTime());
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn.get(0));
            // Exactly one hand-on, and the report had arrived by then, so reporting finishes
            // before the previous handler runs.
            assertEquals(Collections.singletonList(true), reportedBefore);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
