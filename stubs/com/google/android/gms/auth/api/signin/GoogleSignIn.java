/*
 * Stand-in for Google Sign-In (play-services-auth), which no served package provides: the
 * members LoginActivity calls. Google's sign-in screen is not on this host; whoever answers its
 * Intent (a run, in its place) hands the account back in the result's "googleSignInAccount"
 * extra, a Bundle of "id", "displayName", "email" and "photoUrl".
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * The account that the sign-in screen answered with; the task fails when the answer holds
     * none, or holds no id.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        Bundle account = data == null ? null : data.getBundleExtra("googleSignInAccount");
        if (account == null || account.getString("id") == null) return new Task<>(null);
        String photo = account.getString("photoUrl");
        return new Task<>(new GoogleSignInAccount(account.getString("id"), account.getString("displayName"),
                account.getString("email"), photo == null ? null : Uri.parse(photo)));
    }
}
