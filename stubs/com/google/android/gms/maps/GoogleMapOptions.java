// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMapOptions: the start
// camera of a SupportMapFragment. The stand-in map draws no toolbar.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {
    CameraPosition mCamera;

    public GoogleMapOptions camera(CameraPosition camera) {
        mCamera = camera;
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        return this;
    }
}
