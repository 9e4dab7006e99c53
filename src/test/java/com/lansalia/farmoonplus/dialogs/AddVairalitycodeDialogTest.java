/*
 * Tests invite codes against two Parse stub maps: redeemCodes maps a phone to its own code, and
 * redeemedBy maps a redeemer's phone to the code they entered. Showing VairalityDialog while a
 * phone number is stored makes the stub hold a code for that phone. enter shows
 * AddVairalitycodeDialog, types a code and submits it. Polling here uses SdkReset.await, because
 * toasts and counts arrive only after the stub answers. A premium grant needs three recorded
 * redemptions followed by the rating button.
 */
package com.lansalia.farmoonplus.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ir.zenvadex.SdkReset.await;
import static testsupport.StubServers.field;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.util.SpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AddVairalitycodeDialogTest {

    private static void enter(MainActivity activity, String code) {
        AddVairalitycodeDialog dialog = new AddVairalitycodeDialog();
        dialog.show(activity.getSupportFragmentManager(), "vairalityCodeDialog");
        // The dialog's view exists only after the looper runs the show transaction.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) dialog.getView().findViewById(R.id.edt_code)).setText(code);
        dialog.getView().findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void friendsInviteCodeIsRecordedAndAnUnknownOneRefused() {
        Map<String, String> codes = field(field(StubServers.start(), "parse"), "redeemCodes");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // Example: if nanoTime % 10000000 is 1234567, the phone is 091211234567, since adding
        // 10000000 keeps the suffix at eight digits.
        String friend = "0912" + (System.nanoTime() % 10000000 + 10000000);
        SpManager.setPhoneNumber(activity, friend);
        new VairalityDialog().show(activity.getSupportFragmentManager(), "fragment");
        // Opening the dialog for the friend's number is what creates the friend's code on the
        // stub.
        await("friend's code", () -> codes.containsKey(friend));

        // A different number is stored so the redeemer is not the code's owner.
        SpManager.setPhoneNumber(activity, "0935" + (System.nanoTime() % 10000000 + 10000000));
        // NOCODE is absent from redeemCodes, so it is refused with invite_code_failed.
        enter(activity, "NOCODE");
        await("refusal", () -> activity.getString(R.string.invite_code_failed).equals(ShadowToast.getTextOfLatestToast()));
        enter(activity, codes.get(friend));
        await("recorded", () -> activity.getString(R.string.invite_code_saved).equals(ShadowToast.getTextOfLatestToast()));
        // The redemption is stored under the redeemer's phone, paired with the friend's code.
        assertEquals(codes.get(friend), ((Map<?, ?>) field(field(StubServers.start(), "parse"), "redeemedBy")).get(SpManager.getPhoneNumber(activity)));
    }

    @Test
    public void inviteCodeIsSharedAndThreeInvitesWithFiveStarsGivePremium() {
        Object parse = field(StubServers.start(), "parse");
        Map<String, String> codes = field(parse, "redeemCodes");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String phone = "0913" + (System.nanoTime() % 10000000 + 10000000);
        SpManager.setPhoneNumber(activity, phone);
        VairalityDialog dialog = new VairalityDialog();
        dialog.show(activity.getSupportFragmentManager(), "fragment");
        // The dialog's view and count are polled together, since the count is filled in only after
        // the stub replies.
        await("invites", () -> dialog.getView() != null && "۰ از ۳".equals(((TextView) dialog.getView().findViewById(R.id.invitCount)).getText().toString()));
        dialog.getView().findViewById(R.id.invitebtn).performClick();
        // The invite button starts a chooser, and the shared intent rides in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(codes.get(phone)));

        Map<String, String> redeemedBy = field(parse, "redeemedBy");
        // Three redemptions with this phone's code are planted directly in the stub, each under a
        // distinct made-up redeemer key.
        for (int i = 0; i < 3; i++)
            redeemedBy.put(phone + "-friend" + i, codes.get(phone));
        VairalityDialog again = new VairalityDialog();
        again.show(activity.getSupportFragmentManager(), "fragment");
        // A fresh dialog reads the new total; inviteOk becomes visible once three redemptions
        // exist.
        await("three invites", () -> again.getView() != null && again.getView().findViewById(R.id.inviteOk).getVisibility() == View.VISIBLE);
        assertEquals("۳ از ۳", ((TextView) again.getView().findViewById(R.id.invitCount)).getText().toString());
        // Reaching three invites alone does not grant premium; the rating button does.
        assertFalse(SpManager.isPremiumUser(activity));
        again.getView().findViewById(R.id.ratingBtn).performClick();
        // The dialog dismisses itself after the rating, and premium and the five-star flag are set
        // by then.
        await("closed", () -> !again.isAdded());
        assertTrue(SpManager.isPremiumUser(activity));
        assertTrue(SpManager.haveFiveStarRate(activity));
        assertEquals("بسته استفاده رایگان از اپلیکیشن فعال است", ShadowToast.getTextOfLatestToast());
    }
}
