package ir.zenvadex.base.baseprovider.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * One named SharedPreferences file: strings, longs and objects (as Gson JSON).
 */
public class PreferencesProvider {

    private static final Gson GSON = new Gson();
    private final SharedPreferences preferences;

    public PreferencesProvider(Context context, String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * The object stored under the key, or null.
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        return json == null ? null : GSON.fromJson(json, type);
    }

    /**
     * Stores the object as JSON; null removes the key. Returns whether the write succeeded.
     */
    public boolean putObject(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, GSON.toJson(value));
        }
        return editor.commit();
    }

    public void clearAll() {
        preferences.edit().clear().apply();
    }
}
