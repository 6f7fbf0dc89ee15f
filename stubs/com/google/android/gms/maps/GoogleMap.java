// Stand-in for Google Play services' com.google.android.gms.maps.GoogleMap (a renderer that no
// registry serves for this support library). It keeps the markers, lines and camera it is given,
// places them on a plain view (SupportMapFragment's MapSurface) by the Web Mercator projection,
// and hands the app its callbacks: taps on markers, on the map and on info windows, camera
// changes, and "loaded" once the view is first laid out. It draws no map tiles.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

public class GoogleMap {

    public interface OnMarkerClickListener {
        /** Returns true when the click is handled; false also centres the marker and opens its window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    final ArrayList<Marker> mMarkers = new ArrayList<>();
    final ArrayList<Polyline> mPolylines = new ArrayList<>();
    final UiSettings mUiSettings = new UiSettings();
    CameraPosition mCamera;
    MapSurface mSurface;
    Marker mInfoMarker;
    View mInfoView;
    private boolean mLoaded;
    private OnMapLoadedCallback mLoadedCallback;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnCameraChangeListener mCameraChangeListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    private final Marker.Owner mOwner = new Marker.Owner() {
        @Override
        public void showInfoWindow(Marker marker) {
            showInfo(marker);
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (marker == mInfoMarker) hideInfo();
        }

        @Override
        public void remove(Marker marker) {
            if (marker == mInfoMarker) hideInfo();
            mMarkers.remove(marker);
            changed();
        }

        @Override
        public void changed() {
            redraw();
        }
    };

    GoogleMap(CameraPosition camera) {
        mCamera = camera;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mOwner);
        mMarkers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        redraw();
        return polyline;
    }

    public void clear() {
        hideInfo();
        mMarkers.clear();
        mPolylines.clear();
        redraw();
    }

    public void moveCamera(CameraUpdate update) {
        if (update.mBounds != null) {
            int[] size = size();
            mCamera = fit(update.mBounds, update.mWidth > 0 ? update.mWidth : size[0],
                    update.mHeight > 0 ? update.mHeight : size[1], update.mPadding);
        } else {
            // An update's own zoom is used as given here, while the library clamps it to the map's
            // zoom range; only fitted bounds are kept within MIN_ZOOM and MAX_ZOOM.
            mCamera = new CameraPosition(update.mTarget, Float.isNaN(update.mZoom) ? mCamera.zoom : update.mZoom);
        }
        redraw();
        cameraChanged();
    }

    /** The stand-in moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /** Called once, after the map is first laid out; at once (posted) if it already is. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
        if (mLoaded) deliverLoaded();
    }

    void onLaidOut() {
        if (mLoaded) return;
        mLoaded = true;
        deliverLoaded();
    }

    private void deliverLoaded() {
        final OnMapLoadedCallback callback = mLoadedCallback;
        mLoadedCallback = null;
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    void cameraChanged() {
        if (mCameraChangeListener != null) mCameraChangeListener.onCameraChange(mCamera);
    }

    /** A tap on the view: the topmost marker under it is clicked, or else the map. */
    void onTap(float x, float y) {
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            final Marker marker = mMarkers.get(i);
            if (mSurface != null && mSurface.markerRect(marker).contains((int) x, (int) y)) {
                if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(marker)) {
                    moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                    marker.showInfoWindow();
                }
                return;
            }
        }
        hideInfo();
        if (mMapClickListener != null) mMapClickListener.onMapClick(fromScreen(x, y));
    }

    private void showInfo(final Marker marker) {
        if (!mMarkers.contains(marker) || mSurface == null) return;
        hideInfo();
        View view = null;
        if (mInfoWindowAdapter != null) {
            view = mInfoWindowAdapter.getInfoWindow(marker);
            // The contents are shown bare here, without the frame that the library draws around
            // them.
            if (view == null) view = mInfoWindowAdapter.getInfoContents(marker);
        }
        if (view == null && marker.getTitle() != null) {
            TextView text = new TextView(mSurface.getContext());
            text.setText(marker.getSnippet() == null ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.WHITE);
            text.setPadding(16, 8, 16, 8);
            view = text;
        }
        if (view == null) return;
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfoWindowClickListener != null) mInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        mInfoMarker = marker;
        mInfoView = view;
        // The view added here stays live, so its inner views take touches; the library draws an
        // info window as a still image and passes only the click on the whole window.
        mSurface.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void hideInfo() {
        if (mInfoView != null && mSurface != null) mSurface.removeView(mInfoView);
        mInfoView = null;
        mInfoMarker = null;
    }

    void redraw() {
        if (mSurface == null) return;
        mSurface.invalidate();
        mSurface.requestLayout();
    }

    // ---- Web Mercator projection: the world is 256 dp wide at zoom 0 and doubles with each level.

    /** The view's size, or the display's before the view is laid out. */
    int[] size() {
        if (mSurface != null && mSurface.getWidth() > 0 && mSurface.getHeight() > 0) {
            return new int[]{mSurface.getWidth(), mSurface.getHeight()};
        }
        DisplayMetrics metrics = resources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    private Resources resources() {
        return mSurface != null ? mSurface.getResources() : Resources.getSystem();
    }

    private double worldSize(float zoom) {
        return 256 * resources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    PointF toScreen(LatLng point) {
        double scale = worldSize(mCamera.zoom);
        int[] size = size();
        return new PointF(
                (float) ((worldX(point.longitude) - worldX(mCamera.target.longitude)) * scale + size[0] / 2.0),
                (float) ((worldY(point.latitude) - worldY(mCamera.target.latitude)) * scale + size[1] / 2.0));
    }

    LatLng fromScreen(float x, float y) {
        double scale = worldSize(mCamera.zoom);
        int[] size = size();
        double wx = worldX(mCamera.target.longitude) + (x - size[0] / 2.0) / scale;
        double wy = worldY(mCamera.target.latitude) + (y - size[1] / 2.0) / scale;
        return new LatLng(latitude(wy), wx * 360 - 180);
    }

    /** The camera that shows the bounds in a width x height area, less the padding on each side. */
    private CameraPosition fit(LatLngBounds bounds, int width, int height, int padding) {
        double south = worldY(bounds.southwest.latitude);
        double north = worldY(bounds.northeast.latitude);
        // Bounds that cross the 180th meridian make dx negative here, so zoomX becomes MAX_ZOOM;
        // for example, southwest longitude 170 and northeast -170 give 10/360 - 350/360 =
        // -340/360. The library fits such bounds across the meridian.
        double dx = (worldX(bounds.northeast.longitude) - worldX(bounds.southwest.longitude)) * worldSize(0);
        double dy = (south - north) * worldSize(0);
        double zoomX = dx > 0 ? Math.log(Math.max(1, width - 2 * padding) / dx) / Math.log(2) : MAX_ZOOM;
        double zoomY = dy > 0 ? Math.log(Math.max(1, height - 2 * padding) / dy) / Math.log(2) : MAX_ZOOM;
        float zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        LatLng centre = new LatLng(latitude((south + north) / 2),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(centre, zoom);
    }
}
