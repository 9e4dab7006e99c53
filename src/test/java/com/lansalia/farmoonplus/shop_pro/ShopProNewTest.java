package com.lansalia.farmoonplus.shop_pro;

import static ir.zenvadex.SdkReset.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.activity.MainActivity;
import com.lansalia.farmoonplus.activity.MainActivityTest;
import com.lansalia.farmoonplus.fragment.KhalafiFragment;
import com.lansalia.farmoonplus.util.SpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testsupport.StubServers;

@RunWith(RobolectricTestRunner.class)
public class ShopProNewTest {

    private static void tapPackage(RecyclerView packages, int position) {
        packages.measure(0, 0);
        packages.layout(0, 0, 600, 2000);
        packages.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_package).performClick();
    }

    @Test
    public void shopShowsTheStoreAndItsPackagesBuyForALoggedInUser() {
        StubServers.start();
        MainActivity activity = MainActivityTest.start(null);
        activity.img_shop.performClick();
        ShopProNew shop = (ShopProNew) MainActivityTest.shown(activity);
        View view = shop.getView();
        await("the store", () -> view.findViewById(R.id.constraint_main).getVisibility() == View.VISIBLE);
        assertEquals(3, ((RecyclerView) view.findViewById(R.id.recycler_features)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) view.findViewById(R.id.recycler_comments)).getAdapter().getItemCount());
        RecyclerView packages = view.findViewById(R.id.recycler_packages);
        assertEquals(3, packages.getAdapter().getItemCount());

        tapPackage(packages, 2);
        assertEquals("برای مشاهده این قسمت میبایستی ابتدا وارد شوید",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_textView)).getText().toString());

        SpManager.setIsLogin(activity, true);
        tapPackage(packages, 2);
        Intent purchase = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("onetime_farmoon", purchase.getStringExtra("SKU"));
        assertEquals("inapp", purchase.getStringExtra("SKUType"));
        tapPackage(packages, 0);
        assertEquals("subs", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("SKUType"));
        assertEquals("اشتراک یک ماهه", SpManager.getPlan(activity));

        view.findViewById(R.id.txt_not_yet).performClick();
        assertTrue(MainActivityTest.shown(activity) instanceof KhalafiFragment);
    }
}
