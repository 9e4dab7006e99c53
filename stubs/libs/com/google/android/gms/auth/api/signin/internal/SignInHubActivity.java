/*
 * Stand-in for Google sign-in (play-services-auth, not served): the sign-in screen. It signs in
 * with the first Google account of the device (AccountManager, type com.google) and returns it
 * with an id token for the requested web client id: an unsigned JWT whose claims are iss, aud,
 * sub and email. Without a Google account the result is cancelled with status SIGN_IN_REQUIRED.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_CLIENT_ID = "serverClientId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS, new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        } else {
            String email = accounts[0].name;
            String id = UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8)).toString();
            try {
                String claims = new JSONObject().put("iss", "accounts.google.com").put("aud", getIntent().getStringExtra(EXTRA_CLIENT_ID))
                        .put("sub", id).put("email", email).toString();
                String idToken = part("{\"alg\":\"none\"}") + "." + part(claims) + ".";
                GoogleSignInAccount account = GoogleSignInAccount.zaa(id, idToken, email, email, null, null, null,
                        System.currentTimeMillis() / 1000 + 3600, id, Collections.emptySet());
                setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
            } catch (JSONException e) {
                setResult(RESULT_CANCELED, new Intent().putExtra(GoogleSignIn.EXTRA_STATUS, new Status(CommonStatusCodes.INTERNAL_ERROR)));
            }
        }
        finish();
    }

    private static String part(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
