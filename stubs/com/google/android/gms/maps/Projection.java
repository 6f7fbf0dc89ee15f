// Stand-in for Google Play services' com.google.android.gms.maps.Projection: what the map shows
// for its camera and size at the time it is asked.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion mRegion;

    Projection(GoogleMap map) {
        int[] size = map.size();
        mRegion = new VisibleRegion(new LatLngBounds(map.fromScreen(0, size[1]), map.fromScreen(size[0], 0)));
    }

    public VisibleRegion getVisibleRegion() {
        return mRegion;
    }
}
