/*
 * Stand-in for Google Sign-In (play-services-auth): see GoogleSignIn.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    GoogleSignInClient(GoogleSignInOptions options) {
    }

    /**
     * The intent of Google's sign-in screen, which no app on this host answers: see GoogleSignIn.
     */
    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setPackage("com.google.android.gms");
        return intent;
    }
}
