// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest. The stand-in
// FusedLocationProviderClient uses every enabled provider whatever the priority.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_LOW_POWER = 104;

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
