/*
 * Screen-level helpers: fragment navigation into the host's container, a premium gate that either
 * opens a fragment or shows the purchase sheet, a Telegram link and an interstitial ad for users
 * who are not premium. Premium status is read from SpManager on each call. The context passed in
 * must be the hosting activity, because it is cast to FragmentActivity or Activity.
 */
package com.lansalia.farmoonplus.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lansalia.farmoonplus.R;
import com.lansalia.farmoonplus.shop_pro.ShopProBottomSheet;

public class Utility {

    /** Puts the fragment into the host's R.id.container; back returns to the screen before. */
    public static void transactFragment(Fragment fragment, Context context) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.enter, R.animator.exit, R.animator.enter, R.animator.exit)
                .replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    /** A premium user gets the screen, anyone else the purchase sheet. */
    public static void openPremiumFragments(Fragment fragment, Context context) {
        // Read on every call, so a premium flag saved through SpManager takes effect on the next
        // tap.
        if (SpManager.isPremiumUser(context))
            transactFragment(fragment, context);
        else
            showDialogPurchase(context);
    }

    public static void showDialogPurchase(Context context) {
        ShopProBottomSheet.getInstance((Activity) context).show();
    }

    public static void openTelegram(Context context, String channel) {
        // Opens whichever app handles the https link, for example the Telegram app or a browser.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/" + channel)));
    }

    /** An interstitial ad, shown once loaded; premium users see none. */
    public static void showAd(Activity activity) {
        if (activity == null || SpManager.isPremiumUser(activity))
            return;
        // A new ad object is made on each call. The listener shows the ad as soon as it loads, so
        // it can appear some time after this method returns.
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(activity.getString(R.string.ad_unit_interstitial));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                ad.show();
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }
}
