// Stand-in for com.crashlytics.android.Crashlytics (the Fabric-era kit). Crash reports go to a
// server, so this kit sends nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }
}
