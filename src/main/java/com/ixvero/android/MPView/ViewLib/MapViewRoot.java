/*
 * Layout that wraps a Google map and decides, at the start of each touch, whether the map may
 * handle gestures. It watches touches in onInterceptTouchEvent without intercepting them. When
 * googleMap is set, a press inside a margin of mSwipeWidth pixels from either edge turns all map
 * gestures off, and a press in between turns them back on.
 */
package com.ixvero.android.MPView.ViewLib;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.R;

public class MapViewRoot extends RelativeLayout {
    /**
     * Set by the owner once the map is ready; while it is null, touches pass through unchanged.
     */
    public GoogleMap googleMap;
    /**
     * Edge margin in pixels, read from the dp50 dimension in every constructor.
     */
    private int mSwipeWidth;
    private boolean mLastAllow = true;

    public MapViewRoot(Context context) {
        super(context);
        mSwipeWidth = getResources().getDimensionPixelSize(R.dimen.dp50);
    }

    public MapViewRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeWidth = getResources().getDimensionPixelSize(R.dimen.dp50);
    }

    public MapViewRoot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSwipeWidth = getResources().getDimensionPixelSize(R.dimen.dp50);
    }

    @TargetApi(21)
    public MapViewRoot(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mSwipeWidth = getResources().getDimensionPixelSize(R.dimen.dp50);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        googleMapPreTouch(event);
        // Returns the parent's decision, so the margin check never takes events away from the
        // children.
        return super.onInterceptTouchEvent(event);
    }

    // Map gestures are disabled when a touch starts near the left or right edge
    private void googleMapPreTouch(MotionEvent ev) {
        if (googleMap == null)
            return;

        int x = (int)ev.getX();
        // Only ACTION_DOWN changes the setting, so it holds for the whole gesture that follows.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // With a 150 px margin and an appWidth of 1080, gestures stay on for x from 150 to 930
            // inclusive.
            if (x >= mSwipeWidth && x <= ViewHelper.appWidth - mSwipeWidth) {
                googleMap.getUiSettings().setAllGesturesEnabled(true);
            }
            else {
                googleMap.getUiSettings().setAllGesturesEnabled(false);
            }
        }
    }
}
