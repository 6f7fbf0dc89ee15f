package com.ixvero.android.MPView.ViewLib;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvero.android.MPView.TopMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * The main pager (main_act_viewpager). The last one created is reachable as ins, so TopMenu can
 * switch its pages. A gesture that starts inside one of s_intercepChild is left to that child.
 * TopMenu.isScrolling is true while a finger drags the pages.
 */
public class CustomViewPager extends ViewPager {

    public static CustomViewPager ins;
    /** Set by TopMenu, so the pager can reach the menu. */
    public static TopMenu sMenu;
    /** Scrollable children that keep the horizontal swipes starting on them. */
    public static List<View> s_intercepChild = new ArrayList<>();

    private boolean mTouchOnChild;

    public CustomViewPager(Context context) {
        super(context);
        init();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ins = this;
        // a new pager is at rest, even if the one before it was torn down mid-scroll
        TopMenu.isScrolling = false;
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                TopMenu.isScrolling = state == SCROLL_STATE_DRAGGING;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchOnChild = isOnInterceptChild((int) ev.getRawX(), (int) ev.getRawY());
        }
        if (mTouchOnChild) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isOnInterceptChild(int x, int y) {
        Rect rect = new Rect();
        for (View child : s_intercepChild) {
            if (child != null && child.isShown() && child.getGlobalVisibleRect(rect) && rect.contains(x, y)) {
                return true;
            }
        }
        return false;
    }
}
