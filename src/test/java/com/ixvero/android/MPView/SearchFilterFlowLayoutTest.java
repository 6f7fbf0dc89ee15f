/*
 * Lays out the filter's cuisine chips in a real MainActivity and walks them in order, checking
 * each chip against the one before it. A chip that fits stays on the same row, one gap to the
 * right; one that does not starts a new row at the left padding. At the end, the layout's height
 * must stop just below the last chip.
 */
package com.ixvero.android.MPView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixvero.android.Models.Filter;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The filter's cuisine chips, as MainActivity opens the filter and its cuisine list. */
@RunWith(RobolectricTestRunner.class)
public class SearchFilterFlowLayoutTest {

    @Test
    public void chipsFillARowAndWrapOnlyWhenTheNextDoesNotFit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.showSearchFilterFragment(new Filter(activity), null);
        // Idles the main looper so that the filter fragment is attached before its cuisine button
        // is looked up.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.selectCuisineLayout).performClick();
        ShadowLooper.idleMainLooper();

        SearchFilterFlowLayout flow = activity.findViewById(R.id.cuisineFilterFlowLayout);
        // The gap between chips, both across and down, is the dp8 dimension in pixels.
        int gap = (int) activity.getResources().getDimension(R.dimen.dp8);
        int width = flow.getWidth() - flow.getPaddingLeft() - flow.getPaddingRight();
        int rows = 1;
        View previous = flow.getChildAt(0);
        assertEquals(flow.getPaddingLeft(), previous.getLeft());
        for (int i = 1; i < flow.getChildCount(); i++) {
            View chip = flow.getChildAt(i);
            assertTrue(chip.getRight() <= flow.getWidth() - flow.getPaddingRight());
            // For example, with a padding of 20 and an inner width of 300 the limit is 320: a
            // previous right edge of 200, a gap of 8 and a chip 100 wide give 308, which fits at
            // left 208, while a chip 120 wide gives 328 and wraps.
            boolean fits = previous.getRight() + gap + chip.getWidth() <= flow.getPaddingLeft() + width;
            if (fits) {
                assertEquals(previous.getRight() + gap, chip.getLeft());
                assertEquals(previous.getTop(), chip.getTop());
            } else {
                rows++;
                assertEquals(flow.getPaddingLeft(), chip.getLeft());
                // The check uses at least rather than equal, since it only compares with the
                // previous chip, and a taller chip earlier in that row can push the next row
                // lower.
                assertTrue(chip.getTop() >= previous.getBottom() + gap);
            }
            previous = chip;
        }
        assertTrue("the cuisines take more than one row", rows > 1);
        assertEquals(previous.getBottom() + flow.getPaddingBottom(), flow.getHeight());
    }
}
