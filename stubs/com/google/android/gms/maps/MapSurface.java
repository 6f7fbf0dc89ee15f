// Part of the stand-in for Google Play services' maps: the plain view of a SupportMapFragment. It
// draws the GoogleMap's lines and markers on a flat background, shows the open info window above
// its marker, pans on a drag while gestures are enabled, and passes taps to the map.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

class MapSurface extends FrameLayout {
    private final GoogleMap mMap;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private float mDownX, mDownY, mLastX, mLastY;
    private boolean mDragging;

    MapSurface(Context context, GoogleMap map) {
        super(context);
        mMap = map;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLinePaint.setStyle(Paint.Style.STROKE);
        setBackgroundColor(0xFFE8E6DF);
        setWillNotDraw(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mMap.mInfoView != null && mMap.mInfoMarker != null) {
            Rect rect = markerRect(mMap.mInfoMarker);
            mMap.mInfoView.setX(rect.centerX() - mMap.mInfoView.getWidth() / 2f);
            mMap.mInfoView.setY(rect.top - mMap.mInfoView.getHeight());
        }
        mMap.onLaidOut();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Polyline line : mMap.mPolylines) {
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                PointF p = mMap.toScreen(point);
                if (path.isEmpty()) path.moveTo(p.x, p.y);
                else path.lineTo(p.x, p.y);
            }
            mLinePaint.setColor(line.getColor());
            mLinePaint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, mLinePaint);
        }
        for (Marker marker : mMap.mMarkers) {
            Drawable icon = icon(marker);
            icon.setBounds(markerRect(marker));
            icon.draw(canvas);
        }
    }

    private Drawable icon(Marker marker) {
        Drawable icon = marker.getIcon() == null ? null : marker.getIcon().getDrawable(getResources());
        // A marker without an icon is a plain red square here, while the library draws its default
        // red pin.
        return icon != null ? icon : new ColorDrawable(Color.RED);
    }

    /** Where the marker's image is drawn: its anchor point sits on the marker's position. */
    Rect markerRect(Marker marker) {
        Drawable icon = icon(marker);
        int fallback = (int) (24 * getResources().getDisplayMetrics().density);
        int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : fallback;
        int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : fallback;
        PointF p = mMap.toScreen(marker.getPosition());
        int left = Math.round(p.x - marker.getAnchorU() * w);
        int top = Math.round(p.y - marker.getAnchorV() * h);
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only a drag pans here; the library also zooms on a pinch or a double tap and can rotate
        // and tilt the camera.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mMap.mUiSettings.mGesturesEnabled) return true;
                if (!mDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) mDragging = true;
                if (mDragging) {
                    // The point that was under the finger stays under it.
                    int[] size = mMap.size();
                    LatLng target = mMap.fromScreen(size[0] / 2f - (x - mLastX), size[1] / 2f - (y - mLastY));
                    mMap.mCamera = new CameraPosition(target, mMap.mCamera.zoom);
                    mMap.redraw();
                    mLastX = x;
                    mLastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) mMap.cameraChanged();
                else mMap.onTap(x, y);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
