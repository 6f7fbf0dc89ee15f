// Stand-in for Google Play services' com.google.android.gms.common.api.Status: the outcome of a
// call; code 0 is success.
package com.google.android.gms.common.api;

public final class Status implements Result {
    private final int mCode;
    private final String mMessage;

    public Status(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mCode <= 0;
    }

    public String getStatusMessage() {
        return mMessage;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
