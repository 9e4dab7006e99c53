package com.lansalia.farmoonplus.parse;

import com.parse.ParseCloud;

import java.util.HashMap;

/** The invite-code cloud functions of the Parse server. */
public class ParseQueryManager {

    /** This phone's invite code and how many friends used it: a map with "redeem" and "count". */
    public static void getRedeemCode(String phoneNumber, IFunctionParse callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phoneNumber);
        call("getRedeemCode", params, callback);
    }

    /** Records that this phone was invited with a friend's code. */
    public static void setRedeemCode(String phoneNumber, String code, IFunctionParse callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("phone", phoneNumber);
        params.put("code", code);
        call("setRedeemCode", params, callback);
    }

    private static void call(String function, HashMap<String, Object> params, IFunctionParse callback) {
        ParseCloud.<Object>callFunctionInBackground(function, params, (result, e) -> {
            if (e == null)
                callback.done(result);
            else
                callback.error(e);
        });
    }
}
