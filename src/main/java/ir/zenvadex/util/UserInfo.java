/*
 * Holds a user's email, username and phone number parsed from JSON, either at construction or
 * through fill on an empty instance.
 */
package ir.zenvadex.util;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private String mEmail;
    private String mUsername;
    private String mPhoneNumber;

    private String mJson;

    /**
     * Creates an empty instance; call fill to populate it.
     */
    public UserInfo() {
    }

    /**
     * Each missing key becomes an empty string, and only text that isn't a JSON object throws.
     * mJson is replaced before parsing, so it holds the new text even when parsing fails and the
     * older values remain.
     */
    public void fill(String jsonUserInfo) throws JSONException {
        mJson = jsonUserInfo;
        JSONObject o = new JSONObject(mJson);
        mEmail = o.optString("email");
        mUsername = o.optString("username");
        mPhoneNumber = o.optString("phone_number");
    }

    public String getEmail() {
        return mEmail;
    }

    public String getJson() {
        return mJson;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }
    public String getUsername() {
        return mUsername;
    }

    @Override
    public String toString() {
        return "UserInfo:" + mJson;
    }

    public UserInfo(String jsonUserInfo) throws JSONException {
        mJson = jsonUserInfo;
        JSONObject o = new JSONObject(mJson);
        mEmail = o.optString("email");
        mUsername = o.optString("username");
        mPhoneNumber = o.optString("phone_number");
    }
}
