package ir.zenvadex;

import android.content.Context;

import ir.zenvadex.payment.R;

/**
 * The SDK's setup, filled by {@link Zenvadex#initialize}: the host's package name and context, the
 * font asset of the SDK's screens (setting zenvadex_font) and the backend address (setting
 * zenvadex_base_url).
 */
public final class Config {

    private static Config instance;

    private Context context;
    private String applicationPackageName;
    private String font;
    private String baseUrl;

    private Config() {
    }

    public static synchronized Config getInstance() {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    void setup(Context context) {
        this.context = context.getApplicationContext();
        this.applicationPackageName = context.getPackageName();
        this.font = context.getString(R.string.zenvadex_font);
        this.baseUrl = context.getString(R.string.zenvadex_base_url);
    }

    public Context getContext() {
        return context;
    }

    public String getApplicationPackageName() {
        return applicationPackageName;
    }

    public String getFont() {
        return font;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
