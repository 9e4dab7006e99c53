/*
 * Stand-in for Google sign-in (play-services-auth, not served): the client the program gets from
 * GoogleSignIn.getClient. Its sign-in intent starts internal.SignInHubActivity with the web client
 * id the id token is for.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInHubActivity.class)
                .putExtra(SignInHubActivity.EXTRA_CLIENT_ID, options.getServerClientId());
    }

    /** Nothing of a sign-in is kept here, so there is nothing to forget. */
    public void signOut() {
    }
}
