// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (the
// play-services-maps that Maven Central serves is AndroidX-based): an android.support.v4 Fragment
// whose view is the stand-in map. getMapAsync calls back on the main thread with the GoogleMap
// once the fragment's view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class SupportMapFragment extends Fragment {
    private static final String ARG_TARGET = "camera_target";
    private static final String ARG_ZOOM = "camera_zoom";

    private GoogleMap mMap;
    private final ArrayList<OnMapReadyCallback> mPending = new ArrayList<>();

    /**
     * Only the camera's target and zoom are carried from the options, while Play services also
     * applies the other map settings in GoogleMapOptions.
     */
    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        Bundle args = new Bundle();
        if (options.mCamera != null) {
            args.putParcelable(ARG_TARGET, options.mCamera.target);
            args.putFloat(ARG_ZOOM, options.mCamera.zoom);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * There is no main-thread check here, unlike Play services, which throws IllegalStateException
     * when getMapAsync is called off the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        mPending.add(callback);
        if (mMap != null && mMap.mSurface != null) deliver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMap == null) {
            Bundle args = getArguments();
            LatLng target = args == null ? null : (LatLng) args.getParcelable(ARG_TARGET);
            mMap = new GoogleMap(target == null ? new CameraPosition(new LatLng(0, 0), 2)
                    : new CameraPosition(target, args.getFloat(ARG_ZOOM)));
        }
        mMap.mSurface = new MapSurface(inflater.getContext(), mMap);
        deliver();
        return mMap.mSurface;
    }

    private void deliver() {
        final GoogleMap map = mMap;
        for (final OnMapReadyCallback callback : mPending) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        }
        mPending.clear();
    }
}
