/*
 * Stand-in for Google Sign-In (play-services-auth): see GoogleSignIn. A signed-in Google account.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.support.annotation.Nullable;

public class GoogleSignInAccount {
    private final String mId;
    private final String mDisplayName;
    private final String mEmail;
    private final Uri mPhotoUrl;

    /**
     * Keeps only these four values; the Play services account also offers an ID token and granted
     * scopes.
     */
    GoogleSignInAccount(String id, String displayName, String email, Uri photoUrl) {
        mId = id;
        mDisplayName = displayName;
        mEmail = email;
        mPhotoUrl = photoUrl;
    }

    @Nullable
    public String getId() {
        return mId;
    }

    @Nullable
    public String getDisplayName() {
        return mDisplayName;
    }

    @Nullable
    public String getEmail() {
        return mEmail;
    }

    @Nullable
    public Uri getPhotoUrl() {
        return mPhotoUrl;
    }
}
