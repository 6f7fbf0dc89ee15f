// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderClient:
// it hands on to Android's LocationManager. Updates come from every enabled provider but
// "passive", starting with the newest last known fix, on the given looper.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    // Each call gets a new client, so the callbacks' listeners are kept for all of them.
    private static final Map<LocationCallback, LocationListener> sListeners = new HashMap<>();
    private final LocationManager mLocationManager;

    FusedLocationProviderClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The request is ignored and nothing is returned, unlike the library, which follows the
     * request's interval and priority and returns a Task.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (looper == null) looper = Looper.getMainLooper();
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }
        };
        sListeners.put(callback, listener);
        Location newest = null;
        for (String provider : mLocationManager.getProviders(true)) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
            Location last = mLocationManager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) newest = last;
            mLocationManager.requestLocationUpdates(provider, 0, 0, listener, looper);
        }
        if (newest != null) {
            final Location first = newest;
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    callback.onLocationResult(new LocationResult(Collections.singletonList(first)));
                }
            });
        }
    }

    public void removeLocationUpdates(PendingIntent pendingIntent) {
        mLocationManager.removeUpdates(pendingIntent);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = sListeners.remove(callback);
        if (listener != null) mLocationManager.removeUpdates(listener);
    }
}
