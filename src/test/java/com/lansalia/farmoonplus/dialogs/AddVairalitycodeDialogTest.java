package com.lansalia.farmoonplus.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ir.zenvadex.SdkReset.await;
import static testsupport.StubServers.field;

import android.Manifest;
import android.os.Looper;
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
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) dialog.getView().findViewById(R.id.edt_code)).setText(code);
        dialog.getView().findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void friendsInviteCodeIsRecordedAndAnUnknownOneRefused() {
        Map<String, String> codes = field(field(StubServers.start(), "parse"), "redeemCodes");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        String friend = "0912" + (System.nanoTime() % 10000000 + 10000000);
        SpManager.setPhoneNumber(activity, friend);
        new VairalityDialog().show(activity.getSupportFragmentManager(), "fragment");
        await("friend's code", () -> codes.containsKey(friend));

        SpManager.setPhoneNumber(activity, "0935" + (System.nanoTime() % 10000000 + 10000000));
        enter(activity, "NOCODE");
        await("refusal", () -> activity.getString(R.string.invite_code_failed).equals(ShadowToast.getTextOfLatestToast()));
        enter(activity, codes.get(friend));
        await("recorded", () -> activity.getString(R.string.invite_code_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(codes.get(friend), ((Map<?, ?>) field(field(StubServers.start(), "parse"), "redeemedBy")).get(SpManager.getPhoneNumber(activity)));
    }
}
