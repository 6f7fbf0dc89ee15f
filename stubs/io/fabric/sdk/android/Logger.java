// Stand-in for Fabric's io.fabric.sdk.android.Logger: writes to the Android log.
package io.fabric.sdk.android;

import android.util.Log;

public class Logger {
    Logger() {
    }

    public void d(String tag, String text, Throwable throwable) {
        Log.d(tag, text, throwable);
    }
}
