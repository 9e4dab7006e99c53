/*
 * Tests the shop against stub servers and the payment SDK's test helpers. The shop shows store
 * content and its packages, asks to log in before buying, and otherwise starts a purchase with the
 * package's SKU and type. Failed or partly failed loads show a retry layout whose button needs a
 * network, and back keeps the shop shown. The purchase bottom sheet lists packages, closes only by
 * "not now" or on a failed load, and a second activity gets its own sheet. A paid subscription
 * stores its expiry, the shop icon then shows a countdown, and an expiry in the past ends premium
 * at the next start.
 */
package com.lansalia.farmoonplus.shop_pro;

import static ir.zenvadex.SdkReset.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.toast;
import static testsupport.Screens.until;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.activity.MainActivityTest;
import com.lansalia.farmoonplus.fragment.KhalafiFragment;
import com.lansalia.farmoonplus.support.SupportFragment;
import com.lansalia.farmoonplus.util.BaseUtility;
import com.lansalia.farmoonplus.util.SpManager;
import com.lansalia.farmoonplus.util.Utility;

import ir.zenvadex.bankPayment.module.billing.IPGBillingActivity;
import ir.zenvadex.payment.PaymentTests;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import testsupport.Screens;
import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ShopProNewTest {

    /**
     * RecyclerView holds no rows until it is measured and laid out; the 600 × 2000 layout makes
     * view holders exist so the row at the position can be found, if it fits in that area.
     */
    private static void tapPackage(RecyclerView packages, int position) {
        packages.measure(0, 0);
        packages.layout(0, 0, 600, 2000);
        packages.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_package).performClick();
    }


    /** Runs the action while the stub server cannot be reached: every connection goes through a proxy that refuses it. */
    private static void unreachable(Runnable action) throws IOException {
        // Binding port 0 and closing the socket leaves a port with nothing listening, so
        // connections to it are refused.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // ProxySelector is process-wide, so the previous one is kept and put back in finally even
        // if the action fails.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI, local stub addresses included, is routed through the closed port.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            // Anything the action starts must fail inside it; requests made after the selector is
            // restored reach the server again.
            action.run();
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    /** Switches the device's network off (null) or back on (the given one). */
    private static NetworkInfo network(Activity activity, NetworkInfo info) {
        // Returns the previous info so the caller can pass it back later; passing null leaves the
        // shadow with no active network.
        ConnectivityManager manager = (ConnectivityManager) activity.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo before = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(info);
        return before;
    }

    @Test
    public void shopShowsTheStoreAndItsPackagesBuyForALoggedInUser() {
        StubServers.start();
        // Started without shortcut extras.
        MainActivity activity = MainActivityTest.start(null);
        activity.img_shop.performClick();
        ShopProNew shop = (ShopProNew) MainActivityTest.shown(activity);
        View view = shop.getView();
        // The main layout turns visible only once the store has loaded, so it is awaited.
        await("the store", () -> view.findViewById(R.id.constraint_main).getVisibility() == View.VISIBLE);
        // Three features, two comments and three packages are expected from the stub store.
        assertEquals(3, ((RecyclerView) view.findViewById(R.id.recycler_features)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.recycler_comments)).getAdapter().getItemCount());
        RecyclerView packages = view.findViewById(R.id.recycler_packages);
        assertEquals(3, packages.getAdapter().getItemCount());

        // Not logged in yet, so the tap shows a dialog asking to log in instead of starting a
        // purchase.
        tapPackage(packages, 2);
        assertEquals("برای مشاهده این قسمت میبایستی ابتدا وارد شوید",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textView)).getText().toString());

        SpManager.setIsLogin(activity, true);
        tapPackage(packages, 2);
        // Once logged in, position 2 starts a purchase for result as the one-time "inapp" SKU
        // "onetime_farmoon", and position 0 as a "subs" subscription.
        Intent purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("onetime_farmoon", purchase.getStringExtra("SKU"));
        assertEquals("inapp", purchase.getStringExtra("SKUType"));
        tapPackage(packages, 0);
        assertEquals("subs", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("SKUType"));
        // The plan of the last package tapped is saved.
        assertEquals("اشتراک یک ماهه", SpManager.getPlan(activity));

        // Back is swallowed only while the shop is shown: from a screen opened over it, back
        // returns to it; from home after "not now", back leaves the app.
        Utility.transactFragment(new SupportFragment(), activity);
        assertTrue(MainActivityTest.shown(activity) instanceof SupportFragment);
        activity.onBackPressed();
        assertTrue(MainActivityTest.shown(activity) instanceof ShopProNew);
        // "Not now" leaves the shop for the home screen.
        MainActivityTest.shown(activity).getView().findViewById(R.id.txt_not_yet).performClick();
        assertTrue(MainActivityTest.shown(activity) instanceof KhalafiFragment);
        activity.onBackPressed();
        // From home, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableStoreOffersRetryWhichNeedsANetworkAndBackStaysOnTheShop() throws IOException {
        MainActivity activity = Screens.home();
        // A one-slot array because the lambda cannot assign a local variable.
        View[] view = new View[1];
        unreachable(() -> {
            activity.img_shop.performClick();
            view[0] = until(activity, ShopProNew.class).getView();
            until("retry layout", () -> view[0].findViewById(R.id.linear_try_again).getVisibility() == View.VISIBLE);
        });
        // After a failed load the store content stays hidden behind the retry layout.
        assertEquals(View.GONE, view[0].findViewById(R.id.constraint_main).getVisibility());
        // Back is swallowed while the shop is shown.
        activity.onBackPressed();
        assertTrue(Screens.current(activity) instanceof ShopProNew);

        // Network off; the previous info is kept to restore it.
        NetworkInfo on = network(activity, null);
        view[0].findViewById(R.id.btn_try_again).performClick();
        // With no network, retry only shows the noInternet toast.
        assertEquals(activity.getString(R.string.noInternet), toast());
        network(activity, on);
        view[0].findViewById(R.id.btn_try_again).performClick();
        // The network and the proxy are both restored, so this retry reaches the server and the
        // store shows.
        until("the store", () -> view[0].findViewById(R.id.constraint_main).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view[0].findViewById(R.id.linear_try_again).getVisibility());
    }

    @Test
    public void partlyLoadedStoreOffersRetry() {
        // The outages map inside the stub app makes named endpoints answer with the given status.
        Map<String, Integer> outages = StubServers.field(StubServers.field(StubServers.start(), "app"), "outages");
        MainActivity activity = Screens.home();
        // Only the comments endpoint fails, yet the whole store is expected to fall back to the
        // retry layout.
        outages.put("store/comments", 500);
        try {
            activity.img_shop.performClick();
            View view = until(activity, ShopProNew.class).getView();
            until("retry layout", () -> view.findViewById(R.id.linear_try_again).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, view.findViewById(R.id.constraint_main).getVisibility());
            // No loading dialog is left showing after the failure.
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
        } finally {
            outages.clear();
        }
    }

    @Test
    public void purchaseSheetListsThePackagesClosesOnlyByNotNowAndOnAFailedLoad() throws IOException {
        MainActivity activity = Screens.home();
        unreachable(() -> {
            // Shown while the server is unreachable, the sheet closes itself on the failed load;
            // its toast is checked once the proxy is restored.
            Utility.showDialogPurchase(activity);
            ShopProBottomSheet failed = (ShopProBottomSheet) Screens.dialog();
            until("sheet closed", () -> !failed.isShowing());
        });
        assertEquals(activity.getString(R.string.fail_get_response_shop), toast());

        Utility.showDialogPurchase(activity);
        ShopProBottomSheet sheet = (ShopProBottomSheet) Screens.dialog();
        // The progress view turning GONE marks the packages as loaded.
        until("packages", () -> sheet.findViewById(R.id.progress).getVisibility() == View.GONE);
        RecyclerView packages = sheet.findViewById(R.id.recycler_view);
        // Same forced layout as tapPackage, so the first row's view holder exists.
        packages.measure(0, 0);
        packages.layout(0, 0, 600, 2000);
        View row = packages.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("اشتراک یک ماهه", Screens.text(row, R.id.txt_title));
        Button price = row.findViewById(R.id.btn_package);
        // Price in Persian digits with a comma separator.
        assertEquals("۵۰,۰۰۰ تومان", price.getText().toString());
        // getCurrent returns the drawable for the button's current state, which must be a
        // GradientDrawable for this cast to work.
        assertEquals(0xFF1E88E5, ((GradientDrawable) price.getBackground().getCurrent()).getColor().getDefaultColor());
        // The pictures arrive asynchronously, so both are polled for.
        until("pictures", () -> ((ImageView) row.findViewById(R.id.imageRoban)).getDrawable() != null
                && ((ImageView) row.findViewById(R.id.img_price)).getDrawable() != null);

        // Neither back nor a touch outside the sheet closes it.
        sheet.onBackPressed();
        sheet.findViewById(com.google.android.material.R.id.touch_outside).performClick();
        assertTrue(sheet.isShowing());
        // Only "not now" dismisses the sheet.
        sheet.findViewById(R.id.txt_not_yet).performClick();
        assertFalse(sheet.isShowing());

        // another activity (as after a rotation) gets a sheet of its own
        Utility.showDialogPurchase(activity);
        // The sheet for the first activity is kept to compare with the one a second home activity
        // gets.
        Dialog first = Screens.dialog();
        Utility.showDialogPurchase(Screens.home());
        assertNotSame(first, Screens.dialog());
        // Both sheets are closed so none stays open after the test.
        Screens.closePurchaseSheet();
        first.dismiss();
    }

    @Test
    public void paidSubscriptionStoresItsExpiryAndTheShopIconCountsDown() throws Exception {
        MainActivity activity = Screens.home();
        // The payment test helpers set up the SDK's stub orders and log in a user whose order is
        // looked up after the purchase.
        Map<String, Map<String, Object>> orders = PaymentTests.initialize(activity.getApplication());
        String user = PaymentTests.login(activity.getApplication());
        SpManager.setIsLogin(activity, true);
        activity.img_shop.performClick();
        View shop = until(activity, ShopProNew.class).getView();
        until("the store", () -> shop.findViewById(R.id.constraint_main).getVisibility() == View.VISIBLE);
        tapPackage(shop.findViewById(R.id.recycler_packages), 0);
        Intent purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The billing activity is built from the purchase intent the shop started.
        ActivityController<IPGBillingActivity> gateway = Robolectric.buildActivity(IPGBillingActivity.class, purchase).setup();
        // Waits until the gateway starts its own activity for result.
        until("gateway opened", () -> shadowOf(gateway.get()).getNextStartedActivityForResult() != null);
        Map<String, Object> order = PaymentTests.orderOf(orders, user);
        // The stub order is marked paid, and pause then resume has the gateway look at it again.
        order.put("status", "paid");
        gateway.pause().resume();
        until("paid result", () -> shadowOf(gateway.get()).getResultCode() == Activity.RESULT_OK);
        // The gateway's result is handed back to MainActivity as the answer to the purchase
        // request.
        shadowOf(activity).receiveResult(purchase, Activity.RESULT_OK, shadowOf(gateway.get()).getResultIntent());
        assertTrue(SpManager.isPremiumUser(activity));
        // 30 days × 86,400,000 ms = 2,592,000,000 ms added to the order's purchase time.
        long expiry = ((Number) order.get("purchase_time")).longValue() + 30 * 86_400_000L;
        assertEquals(expiry, SpManager.getSubscriptionExpiration(activity));

        NetworkInfo on = network(activity, null);
        activity.img_shop.performClick();
        // With no network the shop icon only shows the noInternet toast.
        assertEquals(activity.getString(R.string.noInternet), toast());
        network(activity, on);
        activity.img_shop.performClick();
        // A premium user's shop icon now opens the countdown instead of the store.
        View countDown = until(activity, FragmentCountDownPremiumPro.class).getView();
        // Integer division drops the part day: 29.9 days left reads as 29.
        long days = (expiry - System.currentTimeMillis()) / 86_400_000L;
        assertTrue(Screens.text(countDown, R.id.txt_count_down).startsWith(BaseUtility.convertToPersianDigits(days + " روز")));

        // Once the expiry has passed, the next start ends premium.
        SpManager.setSubscriptionExpiration(activity, System.currentTimeMillis() - 86_400_000L);
        // A fresh start of MainActivity is expected to notice the past expiry and end premium.
        assertFalse(SpManager.isPremiumUser(MainActivityTest.start(null)));
    }
}
