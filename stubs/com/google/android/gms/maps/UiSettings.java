// Stand-in for Google Play services' com.google.android.gms.maps.UiSettings. The stand-in map's
// one gesture, dragging to pan, follows setAllGesturesEnabled; it draws no toolbar.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean mGesturesEnabled = true;

    public void setAllGesturesEnabled(boolean enabled) {
        mGesturesEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
