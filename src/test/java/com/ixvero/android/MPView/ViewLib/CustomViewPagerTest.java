/*
 * Builds MainActivity with Robolectric and tests the main pager it inflates. A top menu button
 * moves the pager and selects only that button; a sideways drag is taken by the pager unless it
 * starts on a view listed in CustomViewPager.s_intercepChild; and TopMenu.isScrolling is true only
 * between the start and end of a drag. Both the pager's ins and the child list are static, so
 * setUp empties the list before each test.
 */
package com.ixvero.android.MPView.ViewLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixvero.android.MPView.TopMenu;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The main pager as MainActivity inflates it, driven by TopMenu and by touches. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewPagerTest {

    private MainActivity mActivity;
    private CustomViewPager mPager;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idles the looper so that work posted while the activity was set up has run before the
        // pager is read.
        ShadowLooper.idleMainLooper();
        mPager = mActivity.findViewById(R.id.main_act_viewpager);
        // the home page lists its banner row; each test lists its own children
        CustomViewPager.s_intercepChild.clear();
    }

    @Test
    public void topMenuButtonSwitchesThePagerAndSelectsOnlyItself() {
        assertSame(mPager, CustomViewPager.ins);
        View favourites = mActivity.findViewById(R.id.topMenu_favourites_button);
        favourites.performClick();
        ShadowLooper.idleMainLooper();
        // Index 3 is the page that the favourites button leads to.
        assertEquals(3, mPager.getCurrentItem());
        assertTrue(favourites.isSelected());
        assertFalse(mActivity.findViewById(R.id.top_menu_logo_button).isSelected());
    }

    @Test
    public void swipeStartingOnAListedChildIsLeftToTheChild() {
        View page = mPager.getChildAt(0);
        Rect rect = new Rect();
        page.getGlobalVisibleRect(rect);
        // The same drag is sent twice from the centre of the first page, and only listing the page
        // changes the answer.
        assertTrue("a sideways drag elsewhere turns the page", drag(rect.centerX(), rect.centerY()));

        CustomViewPager.s_intercepChild.add(page);
        assertFalse("the listed child keeps the drag", drag(rect.centerX(), rect.centerY()));
    }

    @Test
    public void topMenuIsScrollingOnlyDuringADrag() {
        mActivity.findViewById(R.id.topMenu_search_button).performClick();
        assertFalse(TopMenu.isScrolling);
        // A fake drag puts the pager in its dragging state without any touches; ending it and
        // idling lets the pager settle, after which the flag is cleared.
        mPager.beginFakeDrag();
        assertTrue(TopMenu.isScrolling);
        mPager.endFakeDrag();
        ShadowLooper.idleMainLooper();
        assertFalse(TopMenu.isScrolling);
    }

    /**
     * Sends a down and a long move to the right (toward the first page, which nothing on it scrolls
     * first); true if the pager took the gesture.
     */
    private boolean drag(int x, int y) {
        // Sends a down, a move 150 px to the right 50 ms later, and an up at 60 ms; only the
        // move's answer counts, and the up ends the gesture so that the next drag starts afresh.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent move = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 150, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + 150, y, 0);
        mPager.onInterceptTouchEvent(down);
        boolean taken = mPager.onInterceptTouchEvent(move);
        mPager.onInterceptTouchEvent(up);
        return taken;
    }
}
