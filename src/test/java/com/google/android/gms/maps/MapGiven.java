package com.google.android.gms.maps;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

/** For tests: what the app has given the stand-in map of an activity (its markers and lines). */
public final class MapGiven {
    private MapGiven() {
    }

    /** The map of the activity's first SupportMapFragment, or null before it is ready. */
    public static GoogleMap map(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SupportMapFragment) {
                final GoogleMap[] map = new GoogleMap[1];
                ((SupportMapFragment) fragment).getMapAsync(m -> map[0] = m);
                org.robolectric.shadows.ShadowLooper.idleMainLooper();
                return map[0];
            }
        }
        return null;
    }

    public static List<Marker> markers(FragmentActivity activity) {
        GoogleMap map = map(activity);
        return map == null ? new ArrayList<>() : new ArrayList<>(map.mMarkers);
    }

    public static List<Polyline> lines(FragmentActivity activity) {
        GoogleMap map = map(activity);
        return map == null ? new ArrayList<>() : new ArrayList<>(map.mPolylines);
    }
}
