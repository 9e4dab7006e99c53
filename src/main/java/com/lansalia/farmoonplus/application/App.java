/*
 * Sets up the application object when the process starts: it prepares the dialog helper,
 * analytics, Firebase and other SDKs, then applies the saved language. It also exposes a static
 * handle and event helpers that send each event to the Google Analytics tracker and to Amaroid as
 * a page view. mInstance is assigned inside onCreate, so getInstance returns null until the
 * platform has created the application.
 */
package com.lansalia.farmoonplus.application;

import android.content.res.Configuration;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.smartlook.sdk.smartlook.Smartlook;
import com.lansalia.farmoonplus.analytics.AnalyticsTrackers;
import com.lansalia.farmoonplus.util.BaseUtility;
import com.lansalia.farmoonplus.util.FireBaseUtility;
import com.lansalia.farmoonplus.util.SpManager;
import com.lansalia.farmoonplus.util.Views.CustomDialog;
import com.lansalia.forum.ForumApplication;

import ir.zenvadex.Zenvadex;

import java.util.Locale;

import net.melsafen.amaroidsdk.Amaroid;

public class App extends ForumApplication {


    /**
     * Set once in onCreate; other classes reach the event helpers through it, as the dialog's
     * sendEvent calls do.
     */
    private static App mInstance;
    private FireBaseUtility fireBaseUtility;
    private void setupSku(){
    }
    @Override
    public void onCreate() {
        // AnalyticsTrackers.initialize must run before the get call below and before any
        // sendEvent, since both read its singleton.
        super.onCreate();
        CustomDialog.getInstance().initArcDialog(this);
        mInstance = this;
        setupSku();
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.App);
        // Car mode is reset to false on every process start.
        SpManager.setInCarMode(this, false);
        initializeFireBase();
        Zenvadex.initialize(this);
        init();
        Smartlook.setupAndStartRecording("YOUR_SMARTLOOK_API_KEY");
        // MobileAds is started only when BaseUtility.isVPNConnected returns true; otherwise this
        // method never initializes ads.
        if(BaseUtility.isVPNConnected()){
            MobileAds.initialize(this);
        }


    }

    private void initializeFireBase(){
        fireBaseUtility = new FireBaseUtility(this);
        fireBaseUtility.initialize();
    }
    public static synchronized App getInstance() {
        return mInstance;
    }

    public synchronized Tracker getGoogleAnalyticsTracker() {
        return AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.App);
    }

    /**
     * The label reaches only the analytics hit; Amaroid receives just the action as the page name.
     */
    public void sendEvent(String category, String action, String label) {
        getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
        Amaroid.getInstance().submitEventPageView(this,action);
    }
    public void sendEvent(String category, String action) {
        getGoogleAnalyticsTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
        Amaroid.getInstance().submitEventPageView(this,action);
    }
    /**
     * Reads the stored language code and applies it; for example, a stored "fa" becomes new
     * Locale("fa").
     */
    private void init(){
        String language = SpManager.getLocale(this);
        Locale locale = new Locale(language);
        setLocale(locale);
    }

    /**
     * Changes both the JVM default locale and the base context's resources, so later string
     * lookups use the chosen language; the new Configuration carries only the locale.
     */
    private void setLocale(Locale locale) {
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
    }
}
