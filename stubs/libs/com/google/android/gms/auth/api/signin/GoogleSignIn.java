/*
 * Stand-in for Google sign-in (play-services-auth, not served): the members the program calls.
 * The sign-in screen is internal.SignInHubActivity; its result intent carries the account (the
 * served GoogleSignInAccount) or the failure status.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_STATUS = "googleSignInStatus";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The account of a sign-in result, or an ApiException with the failure's status. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = data == null ? null : data.getParcelableExtra(EXTRA_ACCOUNT);
        if (account != null)
            return Tasks.forResult(account);
        Status status = data == null ? null : data.getParcelableExtra(EXTRA_STATUS);
        return Tasks.forException(new ApiException(status != null ? status : new Status(CommonStatusCodes.INTERNAL_ERROR)));
    }
}
