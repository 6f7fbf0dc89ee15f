// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid <= 17). There is no
// Firebase server here, so the device's token is a fixed local one.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String LOCAL_TOKEN = "local-firebase-instance-token";

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return LOCAL_TOKEN;
    }
}
