/*
 * Turns two stored corner coordinates into a LatLngBounds for the map library.
 */
package com.ixvero.android.Models;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class OffpeakLocationBound {
    public double northeastLat;
    public double northeastLng;

    public double southwestLat;
    public double southwestLng;

    public LatLngBounds getBound() {
        LatLng northeast = new LatLng(this.northeastLat, this.northeastLng);
        LatLng southwest = new LatLng(this.southwestLat, this.southwestLng);
        // These are the two other corners of the box: northwest takes the north latitude with the
        // west longitude, and southeast takes the reverse, so the builder includes all four
        // corners.
        LatLng north = new LatLng(northeastLat, southwestLng);
        LatLng south = new LatLng(southwestLat, northeastLng);

        LatLngBounds.Builder init = LatLngBounds.builder();
        init.include(northeast).include(north).include(southwest).include(south);

        return init.build();

    }

}
