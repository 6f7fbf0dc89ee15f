/*
 * On a Firebase token refresh, re-posts the device token for the stored logged-in user; nothing is
 * sent when no user is logged in.
 */
package com.ixvero.android.Models.Service;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.ixvero.android.Models.User;

public class OffpeakInstantIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        User currentUser = KeyDatabase.getUserLogin(getBaseContext());
        if (currentUser == null) {
            return;
        }
        NetworkingClient.sharedInstance().postDeviceTokenForUser(currentUser);
    }
}
