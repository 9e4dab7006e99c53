/*
 * Holds app update details parsed from JSON. It can be filled at construction or later through
 * fill on an empty instance, and both paths read the same keys in the same way.
 */
package ir.zenvadex.util;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {
    /**
     * The fields are package-private, so other classes in this package can read or change them
     * directly.
     */
    long mVersionCode;
    String mVersionName;
    String mPackage_name;
    String mChangeLog;
    String mUpdateMode;
    String mOriginalJson;

    /**
     * Creates an empty instance; call fill to populate it.
     */
    public UpdateInfo() {
    }

    /**
     * versionCode is required: getLong throws JSONException when it is missing or not numeric. By
     * then mOriginalJson already holds the new text. Each other missing key becomes an empty
     * string.
     */
    public void fill(String jsonUpdateInfo) throws JSONException {
        mOriginalJson = jsonUpdateInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mVersionCode = o.getLong("versionCode");
        mVersionName = o.optString("versionName");
        mPackage_name = o.optString("package_name");
        mChangeLog = o.optString("changeLog");
        mUpdateMode = o.optString("updateMode");
    }

    public String getChangeLog() {
        return mChangeLog;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getPackage_name() {
        return mPackage_name;
    }

    public String getUpdateMode() {
        return mUpdateMode;
    }

    public long getVersionCode() {
        return mVersionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    @Override
    public String toString() {
        // Uses getUpdateMode, which is null on an instance that was never filled.
        return "UpdateInfo(type:" + getUpdateMode() + "):" + mOriginalJson;
    }

    public UpdateInfo(String jsonUpdateInfo) throws JSONException {
        mOriginalJson = jsonUpdateInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mVersionCode = o.getLong("versionCode");
        mVersionName = o.optString("versionName");
        mPackage_name = o.optString("package_name");
        mChangeLog = o.optString("changeLog");
        mUpdateMode = o.optString("updateMode");
    }
}
