/*
 * Stores the signed-in user's state on the device through one PreferencesProvider: access and
 * refresh tokens, token expiry, user name, cached user info and a pending OTP login. The setters
 * Base64 encode the token and name strings, and the getters decode them through decode. The expiry
 * is a plain long, and the two models are saved as objects. The instance and the provider are both
 * static and created on first use, so every caller shares one store.
 */
package ir.zenvadex.user.data.source.local;

import android.content.Context;
import android.util.Base64;

import ir.zenvadex.base.baseprovider.local.PreferencesProvider;
import ir.zenvadex.helper.DebugHelper;
import ir.zenvadex.user.data.model.UserCheckHasValidOtpModel;
import ir.zenvadex.user.data.model.UserInfoResponseModel;
import ir.zenvadex.user.data.source.UserDataSource;

/**
 * Keeps login state in the "hermes_res" preferences store. Every key is the Base64 (NO_WRAP) of a
 * fixed label, so changing a label or the flag orphans values saved under the old key.
 */
public class LocalUserDataSource implements UserDataSource.Local {
    private static LocalUserDataSource instance;
    /**
     * Static and created only once, so a context passed to a later getInstance call is not used.
     */
    private static PreferencesProvider preferences;
    final String TAG = LocalUserDataSource.class.getSimpleName();

    private LocalUserDataSource(Context context) {
        getPreferences(context);
    }

    public static LocalUserDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new LocalUserDataSource(context);
        }
        return instance;
    }

    private static PreferencesProvider getPreferences(Context context) {
        if (preferences == null) {
            preferences = new PreferencesProvider(context, "hermes_res");
        }
        return preferences;
    }

    @Override
    public void clearLogin() {
        preferences.clearAll();
    }

    @Override
    public UserCheckHasValidOtpModel getHasValidOtp() {
        DebugHelper.i(this.TAG, "getHasValidOtp");
        // Reads under the same key that setHasValidOtp writes and removeValidOtp overwrites. Only
        // whether a value came back is logged, never its contents.
        UserCheckHasValidOtpModel result = preferences.getObject(Base64.encodeToString("USER_OTP_CONTINUE_LOGIN".getBytes(), Base64.NO_WRAP), UserCheckHasValidOtpModel.class);
        DebugHelper.i(this.TAG, "getHasValidOtp:" + (result != null));
        return result;
    }

    @Override
    public UserInfoResponseModel getUserInfo() {
        UserInfoResponseModel userInfo = null;
        // Any exception while reading the stored object is logged and becomes a null result.
        try {
            userInfo = preferences.getObject(Base64.encodeToString("user-info".getBytes(), Base64.NO_WRAP), UserInfoResponseModel.class);
        } catch (Exception e) {
            DebugHelper.e(this.TAG, e);
        }
        return userInfo;
    }

    @Override
    public String getUserName() {
        // Null means no name was saved or it was saved as null; otherwise the stored Base64 is
        // decoded.
        String res = preferences.getString(Base64.encodeToString("user-name".getBytes(), Base64.NO_WRAP), null);
        if (res != null) {
            return decode(res);
        }
        return null;
    }

    @Override
    public String getUserRefreshToken() {
        String res = preferences.getString(Base64.encodeToString("user-refresh-token".getBytes(), Base64.NO_WRAP), null);
        if (res != null) {
            return decode(res);
        }
        return null;
    }

    @Override
    public String getUserToken() {
        String res = preferences.getString(Base64.encodeToString("user-token".getBytes(), Base64.NO_WRAP), null);
        DebugHelper.i(this.TAG, "getUserToken encrypt:" + (res != null));
        if (res != null) {
            res = decode(res);
        }
        DebugHelper.i(this.TAG, "getUserToken:" + (res != null));
        return res;
    }

    @Override
    public long getUserTokenExpire() {
        // Returns 0 when no expiry has been saved.
        long res = preferences.getLong(Base64.encodeToString("user-token-expier".getBytes(), Base64.NO_WRAP), 0L);
        DebugHelper.i(this.TAG, "getUserTokenExpire:" + res);
        return res;
    }

    @Override
    public boolean removeValidOtp() {
        // Clears the pending OTP by writing null under its key, and returns putObject's result.
        return preferences.putObject(Base64.encodeToString("USER_OTP_CONTINUE_LOGIN".getBytes(), Base64.NO_WRAP), null);
    }

    @Override
    public void saveUserInfo(UserInfoResponseModel userInfoResponseModel) {
        preferences.putObject(Base64.encodeToString("user-info".getBytes(), Base64.NO_WRAP), userInfoResponseModel);
    }

    @Override
    public void setHasValidOtp(UserCheckHasValidOtpModel userCheckHasValidOtpModel) {
        DebugHelper.i(this.TAG, "setHasValidOtp");
        preferences.putObject(Base64.encodeToString("USER_OTP_CONTINUE_LOGIN".getBytes(), Base64.NO_WRAP), userCheckHasValidOtpModel);
    }

    @Override
    public void setUserName(String userName) {
        String key = Base64.encodeToString("user-name".getBytes(), Base64.NO_WRAP);
        // The value itself is Base64 encoded too: for example, "abc" is stored as "YWJj". decode
        // in the getter reverses this, and null is stored as null.
        userName = userName != null ? Base64.encodeToString(userName.getBytes(), Base64.NO_WRAP) : null;
        preferences.putString(key, userName);
    }

    @Override
    public void setUserRefreshToken(String userRefreshToken) {
        String key = Base64.encodeToString("user-refresh-token".getBytes(), Base64.NO_WRAP);
        userRefreshToken = userRefreshToken != null ? Base64.encodeToString(userRefreshToken.getBytes(), Base64.NO_WRAP) : null;
        preferences.putString(key, userRefreshToken);
    }

    @Override
    public void setUserToken(String userToken) {
        // Logs only whether a token was given, not the token.
        DebugHelper.i(this.TAG, "setUserToken:" + (userToken != null));
        String key = Base64.encodeToString("user-token".getBytes(), Base64.NO_WRAP);
        userToken = userToken != null ? Base64.encodeToString(userToken.getBytes(), Base64.NO_WRAP) : null;
        preferences.putString(key, userToken);
    }

    @Override
    public void setUserTokenExpire(long userTokenExpire) {
        DebugHelper.i(this.TAG, "setUserTokenExpire:" + userTokenExpire);
        preferences.putLong(Base64.encodeToString("user-token-expier".getBytes(), Base64.NO_WRAP), userTokenExpire);
    }

    /**
     * Inverse of the setters' encoding: Base64 with NO_WRAP, then bytes back to a String in the
     * default charset, so both directions must run under the same charset. Malformed Base64 throws
     * IllegalArgumentException.
     */
    public static String decode(String value) {
        return new String(Base64.decode(value, Base64.NO_WRAP));
    }
}
