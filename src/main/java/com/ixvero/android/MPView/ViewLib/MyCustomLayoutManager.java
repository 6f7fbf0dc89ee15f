/*
 * Linear layout manager whose smooth scrolls run at a fixed speed per inch of screen, and whose
 * horizontal scrolling can be switched off through a public flag. One smooth scroller is built in
 * the constructor and reused for every smoothScrollToPosition call.
 */
package com.ixvero.android.MPView.ViewLib;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class MyCustomLayoutManager extends LinearLayoutManager {
    /**
     * Time to scroll one inch; divided by densityDpi, it gives milliseconds per pixel.
     */
    private static final float MILLISECONDS_PER_INCH = 240f;
    private LinearSmoothScroller mSmoothScroller;

    public boolean isScrollHorizontal = true;

    public MyCustomLayoutManager(Context context) {
        super(context);

        mSmoothScroller = new LinearSmoothScroller(context) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the layout manager, so the scroll direction follows its orientation
                // and current layout.
                return MyCustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // At 480 dpi this gives 0.5 ms per pixel, so a 1000 px scroll takes about 500 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Because the same scroller is reused, each call retargets it before starting it again.
        mSmoothScroller.setTargetPosition(position);
        startSmoothScroll(mSmoothScroller);
    }

    @Override
    public boolean canScrollHorizontally() {
        // The view scrolls sideways only when this flag is true and the orientation allows
        // horizontal scrolling.
        return isScrollHorizontal && super.canScrollHorizontally();
    }
}
