// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: a camera move that
// GoogleMap.moveCamera/animateCamera applies. Made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng mTarget;
    /** NaN keeps the current zoom. */
    final float mZoom;
    final LatLngBounds mBounds;
    /** The area the bounds must fit in; 0 means the map's own size. */
    final int mWidth;
    final int mHeight;
    final int mPadding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mWidth = width;
        mHeight = height;
        mPadding = padding;
    }
}
