/*
 * Stand-in for Google Sign-In (play-services-auth), which no served package provides: the
 * members LoginActivity calls. No Google account can sign in on this host, so the sign-in screen
 * is never there and no account is ever signed in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * The account of the last sign-in on this device, or null when none has signed in.
     */
    @Nullable
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}
