// Stand-in for Google Play services' com.google.android.gms.location.LocationAvailability; only a
// parameter type of LocationCallback here.
package com.google.android.gms.location;

public final class LocationAvailability {
    private LocationAvailability() {
    }
}
