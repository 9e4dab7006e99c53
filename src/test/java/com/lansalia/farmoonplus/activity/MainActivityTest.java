/*
 * Drives MainActivity under Robolectric with the stub servers running. start builds the activity,
 * with a null or given intent, and advances the main looper one second so delayed work runs. shown
 * idles and reads the fragment in the container. Preferences written through SpManager belong to
 * the application, so a flag set on one activity is seen by the next start call in the same test.
 * Several tests use this to compare launches before and after login or purchase. Shortcut state is
 * read back either by re-pinning or from the shadow's static disabled-pin map.
 */
package com.lansalia.farmoonplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StubServers.await;
import static testsupport.StubServers.field;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.lansalia.farmoonplus.IntroPro.activity.IntroProActivity;
import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.dialogs.AddVairalitycodeDialog;
import com.lansalia.farmoonplus.fragment.CameraAlarmSetting;
import com.lansalia.farmoonplus.fragment.CameraFragment;
import com.lansalia.farmoonplus.fragment.CameraSetting;
import com.lansalia.farmoonplus.fragment.ContactsFragment;
import com.lansalia.farmoonplus.fragment.KhalafiFragment;
import com.lansalia.farmoonplus.fragment.LoginFragment;
import com.lansalia.farmoonplus.fragment.ProfileCompletionFragment;
import com.lansalia.farmoonplus.fragment.SpeedometerFragment;
import com.lansalia.farmoonplus.fragment.car_mode.CarModeFragment;
import com.lansalia.farmoonplus.fragment.car_mode.FavoriteMapFragment;
import com.lansalia.farmoonplus.util.BarcodePlaque;
import com.lansalia.farmoonplus.util.SpManager;
import com.lansalia.forum.ui.activity.ForumActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import testsupport.Screens;
import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Requests the analytics stub has received, one map each; tests look for an entry whose
     * subject names a screen or an event.
     */
    private List<Map<String, Object>> analytics;

    @Before
    public void setUp() {
        // Reads the analytics stub's received list before each test, so await conditions poll the
        // live list the app posts into.
        analytics = field(field(StubServers.start(), "analytics"), "received");
    }

    public static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The one-second advance runs runnables posted with a delay, which shortcut routing needs
        // before the target fragment appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    public static Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing has been added to the container yet.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startShowsHomeUnderToolbarTabsAndDrawerAndAddsShortcuts() {
        MainActivity activity = start(null);

        // With no intent extras the home fragment is shown.
        assertTrue(shown(activity) instanceof KhalafiFragment);
        assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.appName)).getText().toString());
        assertEquals(R.id.navigation_home, activity.bottomNavigationView.getSelectedItemId());
        assertEquals(5, activity.bottomNavigationView.getMenu().size());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer));
        // The session counter is 1 after the first start in a fresh test, so each MainActivity
        // start adds one.
        assertEquals(1, SpManager.getAppSessionCount(activity));
        List<String> shortcuts = new ArrayList<>();
        for (ShortcutInfo shortcut : activity.getSystemService(ShortcutManager.class).getDynamicShortcuts())
            shortcuts.add(shortcut.getId());
        // Sorted because the order getDynamicShortcuts returns is not part of what is checked.
        assertEquals(Arrays.asList("Camera", "CarMode", "MainPage", "Speedometer"), shortcuts.stream().sorted().collect(Collectors.toList()));
        // The page view is posted asynchronously, so the test polls until a request with subject
        // MainActivity arrives.
        await("page view", () -> analytics.stream().anyMatch(item -> "MainActivity".equals(item.get("subject"))));
    }

    /** Ids of the pinned shortcuts the launcher may show: a disabled one cannot be pinned again. */
    private static List<String> enabledPins(MainActivity activity) {
        ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
        List<String> enabled = new ArrayList<>();
        for (ShortcutInfo pinned : manager.getPinnedShortcuts()) {
            try {
                // Only a shortcut that is still enabled survives the re-pin request; a disabled
                // one throws and is left out.
                manager.requestPinShortcut(pinned, null);
                enabled.add(pinned.getId());
            } catch (IllegalArgumentException disabled) {
                // disabled by the app
            }
        }
        // Sorted so results compare with fixed lists whatever order the pins come back in.
        Collections.sort(enabled);
        return enabled;
    }

    @Test
    public void paidShortcutsAreEnabledOnlyForPremiumAndTheMainPageOnlyWhenLoggedIn() throws Exception {
        MainActivity activity = start(null);
        ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
        for (ShortcutInfo shortcut : manager.getDynamicShortcuts())
            manager.requestPinShortcut(shortcut, null); // the person pins all four on the launcher
        // Each check runs enabledPins on a new start, because the enable rules are applied when an
        // activity starts. A logged-out, non-premium user gets no enabled pins.
        assertEquals(Collections.emptyList(), enabledPins(start(null)));

        // The flag is set on the first activity but stored for the application, so the next start
        // sees a logged-in user and enables MainPage alone.
        SpManager.setIsLogin(activity, true);
        assertEquals(Collections.singletonList("MainPage"), enabledPins(start(null)));

        Screens.buyPremium(activity);
        // After the purchase the three paid shortcuts join MainPage.
        assertEquals(Arrays.asList("Camera", "CarMode", "MainPage", "Speedometer"), enabledPins(start(null)));
    }

    @Test
    public void shortcutIntentsOpenTheirScreensAfterOneSecond() {
        // Each pair is an extra name and the fragment it should open; the name is used as both key
        // and value.
        Object[][] cases = {
                {"SpeedometerFragment", SpeedometerFragment.class}, {"CameraAlarmSetting", CameraAlarmSetting.class},
                {"Camera", CameraFragment.class}, {"CarMode", CarModeFragment.class}, {"MainPage", KhalafiFragment.class}};
        for (Object[] c : cases) {
            String value = (String) c[0];
            MainActivity activity = start(new Intent().putExtra(value, value));
            assertEquals(value, c[1], shown(activity).getClass());
        }
        // Key Camera with value Other routes nowhere and the home fragment stays, so the value has
        // to match the shortcut name.
        MainActivity activity = start(new Intent().putExtra("Camera", "Other"));
        assertTrue(shown(activity) instanceof KhalafiFragment);
    }

    @Test
    public void drawerTogglesAtTheEndSideAndLocks() {
        MainActivity activity = start(null);
        activity.img_drawer.performClick();
        // Each toggle is followed by settle, because opening and closing only finish once the
        // slide has been advanced.
        settle(activity.drawerLayout);
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.END));
        activity.img_drawer.performClick();
        settle(activity.drawerLayout);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.END));

        // Passing true locks the END drawer closed.
        activity.changeDrawerState(true, View.GONE);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawerLayout.getDrawerLockMode(Gravity.END));
        activity.setDrawerLocked(false);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawerLayout.getDrawerLockMode(Gravity.END));
    }

    /** The drawer slides during draw passes, which Robolectric does not run: let the slide finish. */
    private static void settle(DrawerLayout drawerLayout) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // computeScroll steps the drawer's slide animation the way a draw pass would; the idle
        // after it runs the callbacks that follow.
        drawerLayout.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void moreMenuOpensCameraAndAlarmSettings() {
        MainActivity activity = start(null);
        activity.img_more.performClick();
        // The items come from menuItem, a separately inflated copy of R.menu.actions, and are
        // handed straight to the activity's click handler.
        activity.onMenuItemClick(menuItem(activity, R.id.camera_setting));
        activity.onMenuItemClick(menuItem(activity, R.id.alarm_setting));
        shadowOf(Looper.getMainLooper()).idle();
        // Both tags are found after both clicks, so opening alarm settings does not remove the
        // camera settings fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Camera Setting") instanceof CameraSetting);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Camera Alarm Setting") instanceof CameraAlarmSetting);
    }

    private static MenuItem menuItem(MainActivity activity, int id) {
        // Anchored to img_more only to obtain MenuItem objects carrying the real ids; the popup
        // itself is never shown.
        PopupMenu popup = new PopupMenu(activity, activity.img_more);
        popup.inflate(R.menu.actions);
        return popup.getMenu().findItem(id);
    }

    @Test
    public void forumIconAsksForNicknameAndUsernameThenOpensTheForum() {
        MainActivity activity = start(null);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        activity.img_forum.performClick();
        Fragment completion = shown(activity);
        // Without a forum profile, the first click shows the completion form instead of the forum.
        assertTrue(completion instanceof ProfileCompletionFragment);

        ((TextView) completion.getView().findViewById(R.id.edt_nickname)).setText("راننده");
        // The nanoTime suffix keeps the username distinct from users other tests have stored on
        // the stub.
        String username = "driver_" + System.nanoTime();
        ((TextView) completion.getView().findViewById(R.id.edt_username)).setText(username);
        completion.getView().findViewById(R.id.btn_save).performClick();
        // ForumActivity is started right after saving, before the profile reaches the stub, hence
        // the await that follows.
        assertEquals(ForumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Parse stub objects, grouped by class name and then per object.
        Map<String, Map<String, Map<String, Object>>> parse = field(field(StubServers.start(), "parse"), "objects");
        // getOrDefault covers the moment before any _User object exists.
        await("the forum profile on the Parse server", () -> parse.getOrDefault("_User", Collections.emptyMap()).values().stream()
                .anyMatch(user -> username.equals(user.get("forumUserName")) && "راننده".equals(user.get("nickName"))));

        activity.img_forum.performClick();
        // Once a profile exists, the same icon goes straight to the forum.
        assertEquals(ForumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ratingDialogBranches() {
        MainActivity activity = start(null);
        // Each rating pairs with the toast expected at the same index. 0.5 gets the first toast
        // and the dialog stays open (i == 0). 3 gets the second and the dialog closes. 4.5 is
        // answered with the third, different toast, so after one accepted rating a later one is
        // treated differently.
        float[] ratings = {0.5f, 3f, 4.5f};
        String[] toasts = {"لطفا امتیاز را مشخص کنید", "امتیاز شما ثبت گردید", "امتیاز شما قبلا دریافت شده"};
        for (int i = 0; i < ratings.length; i++) {
            activity.showRatingDialog();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((RatingBar) dialog.findViewById(R.id.rating)).setRating(ratings[i]);
            dialog.findViewById(R.id.btn_yes).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(i == 0, dialog.isShowing());
        }
        // By the end of the loop the five-star flag is set.
        assertTrue(SpManager.haveFiveStarRate(activity));
    }

    @Test
    public void loginDialogOpensLoginScreenWhichOpensThePhoneLogin() {
        MainActivity activity = start(null);
        activity.showLoginDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_yes).performClick();
        Fragment login = shown(activity);
        assertTrue(login instanceof LoginFragment);
        // Confirming the dialog both opens the login screen and dismisses it.
        assertFalse(dialog.isShowing());

        login.getView().findViewById(R.id.btn_login).performClick();
        assertEquals(IntroProActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The phone login starts IntroProActivity and MainActivity finishes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterALoginWithTheInviteBoxTickedTheCodeIsAskedOnce() {
        Context app = RuntimeEnvironment.getApplication();
        SpManager.setHaveInviteCode(app, true);
        SpManager.setIsLogin(app, true);
        // A start with both flags set adds the invite-code dialog under its tag and clears the
        // invite flag.
        assertTrue(start(null).getSupportFragmentManager().findFragmentByTag("vairalityCodeDialog") instanceof AddVairalitycodeDialog);
        assertFalse(SpManager.haveInviteCode(app));
        // Because the flag was cleared, the next start shows no dialog, which makes the prompt
        // one-time.
        assertNull(start(null).getSupportFragmentManager().findFragmentByTag("vairalityCodeDialog"));
    }

    @Test
    public void progressDialogBelongsToMainActivityNotToTheClosedIntro() {
        // An IntroProActivity is set up first so that a dialog built against it could also be the
        // latest one.
        Robolectric.buildActivity(IntroProActivity.class).setup();
        MainActivity activity = start(null);
        activity.img_shop.performClick(); // the shop shows the progress dialog while it loads
        shown(activity);
        // The dialog's context wraps a base context, and the base must be this MainActivity.
        assertSame(activity, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void toolbarSelectAllAndDeleteAllReachTheSavedPlaquesAndBackLeavesThem() {
        MainActivity activity = start(null);
        // Two plaques are stored before the contacts screen opens, so the toolbar actions have
        // something to act on.
        SpManager.setUserPenalties(activity, new ArrayList<>(Arrays.asList(
                new BarcodePlaque("12345678", "12ب34567"), new BarcodePlaque("87654321", "76ج54321"))));
        activity.findViewById(R.id.img_karts).performClick();
        assertTrue(shown(activity) instanceof ContactsFragment);
        // The back arrow appears only once a secondary screen replaces home.
        assertEquals(View.VISIBLE, activity.img_back.getVisibility());

        activity.chk_delete_all.setChecked(true);
        activity.img_delete_all.performClick();
        // Ticking select-all and then pressing delete-all empties the stored list, not just the
        // screen.
        assertTrue(SpManager.getUserPenalties(activity).isEmpty());
        activity.img_back.performClick();
        assertTrue(shown(activity) instanceof KhalafiFragment);
    }

    @Test
    public void backGoesToFavouritesFirstAndClosesTheActivityOnAnEmptyStack() {
        MainActivity activity = start(new Intent().putExtra("CarMode", "CarMode"));
        shown(activity).getView().findViewById(R.id.btn_favorite_map).performClick();
        assertTrue(shown(activity) instanceof FavoriteMapFragment);
        // The first back pops the favourites screen back to car mode and removes its FAVORITE_MAP
        // tag.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof CarModeFragment);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FAVORITE_MAP"));

        activity.onBackPressed();
        // With car mode as the bottom screen, the next back finishes the activity.
        assertTrue(activity.isFinishing());

        // With an empty back stack the saved plaques get back instead, and the activity stays.
        activity = start(null);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new ContactsFragment(), "CONTACTS").commitNow();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    /** The shortcuts a person pinned that are disabled (Robolectric disables and enables pinned ones only). */
    @SuppressWarnings("unchecked")
    private static List<String> disabledPins() throws ReflectiveOperationException {
        // Reads Robolectric's private static map, whose keys are shortcut ids; being static, it
        // outlives each activity in the test.
        Field pins = ShadowShortcutManager.class.getDeclaredField("disabledPinnedShortcuts");
        pins.setAccessible(true);
        return ((Map<String, ?>) pins.get(null)).keySet().stream().sorted().collect(Collectors.toList());
    }

    @Test
    public void paidPurchaseMakesThePremiumUserWithItsShortcutsOnNextStartAndAFailedOneDoesNot() throws Exception {
        MainActivity activity = start(null);
        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        for (ShortcutInfo shortcut : shortcuts.getDynamicShortcuts())
            shortcuts.requestPinShortcut(shortcut, null);
        activity = start(null);
        // After all four are pinned, a start by a logged-out, non-premium user disables every one.
        assertEquals(Arrays.asList("Camera", "CarMode", "MainPage", "Speedometer"), disabledPins());
        activity.launchAsanPardakht("onetime_farmoon");
        // launchAsanPardakht starts an activity for result; its intent is needed to feed a result
        // back.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A canceled result carrying RESPONSE_CODE -1005 leaves the user non-premium and shows
        // purchase_failed.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", -1005));
        assertFalse(SpManager.isPremiumUser(activity));
        assertEquals(activity.getString(R.string.purchase_failed), ShadowToast.getTextOfLatestToast());

        Screens.buyPremium(activity);
        assertTrue(SpManager.isPremiumUser(activity));
        assertEquals(activity.getString(R.string.purchase_success), ShadowToast.getTextOfLatestToast());
        // A one-time purchase has no expiry: the shop tells a logged-in premium user the subscription is active.
        SpManager.setIsLogin(activity, true);
        activity.img_shop.performClick();
        assertEquals(activity.getString(R.string.have_active_sub), ShadowToast.getTextOfLatestToast());
        start(null);
        // The next start after buying re-enables every pinned shortcut.
        assertTrue(disabledPins().isEmpty());
    }
}
