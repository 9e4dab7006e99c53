/*
 * Reads and writes the settings and user state in one private SharedPreferences file. Each getter
 * and setter pair shares a string key, and the getter returns a default when nothing is stored.
 * Every setter writes with apply, so later reads in the process see the value at once while it
 * reaches disk in the background. The saved plaques and the favourite numbers are kept as JSON
 * arrays through Gson.
 */
package com.lansalia.farmoonplus.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's settings and user state, all in one SharedPreferences file. The saved plaques are
 * stored as Gson JSON.
 */
public class SpManager {
    /**
     * Ties every key below to one store; if this name changes, values saved so far stay behind in
     * the old file.
     */
    private static final String FILE = "farmoon";

    /**
     * Looked up on every call. Within a process the framework returns the same object for a name,
     * so reads see writes made through any method here.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean isLogin(Context context) {
        // False until setIsLogin(true) is called.
        return prefs(context).getBoolean("isLogin", false);
    }

    public static void setIsLogin(Context context, boolean isLogin) {
        // apply updates memory at once and writes to disk asynchronously, so the caller doesn't
        // wait for the disk.
        prefs(context).edit().putBoolean("isLogin", isLogin).apply();
    }

    public static boolean isIntroCompleted(Context context) {
        return prefs(context).getBoolean("introCompleted", false);
    }

    public static void setIntroCompleted(Context context, boolean completed) {
        prefs(context).edit().putBoolean("introCompleted", completed).apply();
    }

    public static boolean isPremiumUser(Context context) {
        return prefs(context).getBoolean("isPremiumUser", false);
    }

    public static void setIsPremiumUser(Context context, boolean premium) {
        prefs(context).edit().putBoolean("isPremiumUser", premium).apply();
    }

    /** Milliseconds since the epoch when the subscription ends; 0 when none is stored. */
    public static long getSubscriptionExpiration(Context context) {
        // A caller comparing this with the current time treats the default 0 as already past.
        return prefs(context).getLong("subscriptionExpiration", 0);
    }

    public static void setSubscriptionExpiration(Context context, long expiration) {
        prefs(context).edit().putLong("subscriptionExpiration", expiration).apply();
    }

    public static String getPlan(Context context) {
        // An empty string when no plan has been stored.
        return prefs(context).getString("plan", "");
    }

    public static void setPlan(Context context, String plan) {
        prefs(context).edit().putString("plan", plan).apply();
    }

    /** The app backend's token, sent as the bearer of every request; "" before login. */
    public static String getToken(Context context) {
        return prefs(context).getString("token", "");
    }

    public static void setToken(Context context, String token) {
        prefs(context).edit().putString("token", token).apply();
    }

    public static String getPhoneNumber(Context context) {
        return prefs(context).getString("phoneNumber", "");
    }

    public static void setPhoneNumber(Context context, String phoneNumber) {
        prefs(context).edit().putString("phoneNumber", phoneNumber).apply();
    }

    public static boolean haveInviteCode(Context context) {
        return prefs(context).getBoolean("haveInviteCode", false);
    }

    public static void setHaveInviteCode(Context context, boolean haveInviteCode) {
        prefs(context).edit().putBoolean("haveInviteCode", haveInviteCode).apply();
    }

    /** Language code of the UI, "fa" unless the user chose another. */
    public static String getLocale(Context context) {
        return prefs(context).getString("locale", "fa");
    }

    public static void setLocale(Context context, String locale) {
        prefs(context).edit().putString("locale", locale).apply();
    }

    public static void setInCarMode(Context context, boolean inCarMode) {
        prefs(context).edit().putBoolean("inCarMode", inCarMode).apply();
    }

    public static int getAppSessionCount(Context context) {
        // The count is stored exactly as given; any increment is done by the caller, which reads
        // the value and then writes it back.
        return prefs(context).getInt("appSessionCount", 0);
    }

    public static void setAppSessionCount(Context context, int count) {
        prefs(context).edit().putInt("appSessionCount", count).apply();
    }

    public static int getFirstPenaltyTaken(Context context) {
        // An int, 0 until something is set.
        return prefs(context).getInt("firstPenaltyTaken", 0);
    }

    public static void setFirstPenaltyTaken(Context context, int value) {
        prefs(context).edit().putInt("firstPenaltyTaken", value).apply();
    }

    public static boolean haveFiveStarRate(Context context) {
        return prefs(context).getBoolean("fiveStarRate", false);
    }

    public static void setFiveStarRate(Context context, boolean rated) {
        prefs(context).edit().putBoolean("fiveStarRate", rated).apply();
    }

    /** True once a parking place has been saved. */
    public static boolean isParked(Context context) {
        return prefs(context).getBoolean("isParked", false);
    }

    public static void setIsParked(Context context, boolean parked) {
        prefs(context).edit().putBoolean("isParked", parked).apply();
    }

    public static String getLatitude(Context context) {
        // Stored as a string; "0" is returned when no place has been saved.
        return prefs(context).getString("latitude", "0");
    }

    public static void setLatitude(Context context, String latitude) {
        prefs(context).edit().putString("latitude", latitude).apply();
    }

    public static String getLongitude(Context context) {
        return prefs(context).getString("longitude", "0");
    }

    public static void setLongitude(Context context, String longitude) {
        prefs(context).edit().putString("longitude", longitude).apply();
    }

    /** The saved plaques, oldest first; an empty list when none is saved. */
    public static ArrayList<BarcodePlaque> getUserPenalties(Context context) {
        // The default "[]" parses to an empty list, and a stored "null" parses to null, which the
        // next line turns into an empty list.
        ArrayList<BarcodePlaque> list = new Gson().fromJson(prefs(context).getString("userPenalties", "[]"),
                new TypeToken<ArrayList<BarcodePlaque>>() {
                }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public static void setUserPenalties(Context context, ArrayList<BarcodePlaque> barcodePlaques) {
        // Rewrites the whole list on each call, so adding one plaque means getting the list,
        // appending to it and saving it back; Gson writes each entry's barcode and plaque fields
        // as one JSON object.
        prefs(context).edit().putString("userPenalties", new Gson().toJson(barcodePlaques)).apply();
    }
    /** Speed-camera map layers (CameraSetting): markers shown unless switched off. */
    public static boolean isMarkersVisible(Context context) {
        // Defaults to true, so markers show on a fresh install while traffic and odd-even layers
        // start hidden.
        return prefs(context).getBoolean("markersVisible", true);
    }

    public static void setMarkersVisible(Context context, boolean visible) {
        prefs(context).edit().putBoolean("markersVisible", visible).apply();
    }

    public static boolean isTrafficVisible(Context context) {
        return prefs(context).getBoolean("trafficVisible", false);
    }

    public static void setTrafficVisible(Context context, boolean visible) {
        prefs(context).edit().putBoolean("trafficVisible", visible).apply();
    }

    public static boolean isOddEvenVisible(Context context) {
        return prefs(context).getBoolean("oddEvenVisible", false);
    }

    public static void setOddEvenVisible(Context context, boolean visible) {
        prefs(context).edit().putBoolean("oddEvenVisible", visible).apply();
    }

    /** Car mode's favourite numbers, in the order added; an empty list when none is saved. */
    public static ArrayList<String> getFavoriteNumbers(Context context) {
        // Parsed the same way as the saved plaques: "[]" by default, with null turned into an
        // empty list.
        ArrayList<String> list = new Gson().fromJson(prefs(context).getString("favoriteNumbers", "[]"),
                new TypeToken<ArrayList<String>>() {
                }.getType());
        return list == null ? new ArrayList<>() : list;
    }

    public static void setFavoriteNumbers(Context context, ArrayList<String> numbers) {
        // A JSON array keeps list order, so the numbers come back in the order they were saved.
        prefs(context).edit().putString("favoriteNumbers", new Gson().toJson(numbers)).apply();
    }
}
