// Stand-in for Fabric's io.fabric.sdk.android.Fabric. Crash reporting is a server: the kits are
// only kept, and the logger writes to the Android log.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

public class Fabric {
    private static final Logger LOGGER = new Logger();
    private static Fabric sInstance;

    private final ArrayList<Kit> mKits;

    private Fabric(Kit[] kits) {
        mKits = new ArrayList<>(Arrays.asList(kits));
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (sInstance == null) sInstance = new Fabric(kits);
        return sInstance;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    /** The kit of that type given to Fabric.with, or null. */
    public static synchronized <T extends Kit> T getKit(Class<T> type) {
        if (sInstance != null) {
            for (Kit kit : sInstance.mKits) {
                if (type.isInstance(kit)) return type.cast(kit);
            }
        }
        return null;
    }
}
