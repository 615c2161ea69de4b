/*
 * Stand-in for Google sign-in, a sign-in service that is on no machine here (see README).
 * The sign-in intent is the part a test plays for the service: it answers the intent with one that
 * carries the account as the extras id, displayName, email and photoUrl; an answer without an id
 * gives an ApiException with the status code SIGN_IN_FAILED.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    public static final int SIGN_IN_FAILED = 12500;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<>(null, new ApiException(SIGN_IN_FAILED));
        }
        String photoUrl = data.getStringExtra("photoUrl");
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("displayName"),
                data.getStringExtra("email"), photoUrl == null ? null : Uri.parse(photoUrl)), null);
    }
}
