/*
 * Measures and places the chips in two passes that share one row-breaking rule: onMeasure measures
 * each visible child, breaks rows and sums the widest row and the row heights into the view's
 * size, and onLayout repeats the same walk over the measured sizes to place each child. If the two
 * loops break rows differently, chips fall outside the measured height. GONE children are skipped
 * and take no spacing.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixvero.android.R;

/**
 * Lays its children (the filter's chips) out left to right in rows. A child that does not fit in
 * what is left of a row starts the next one. Chips are kept dp8 apart both ways.
 */
public class SearchFilterFlowLayout extends ViewGroup {

    /**
     * Used as both the gap between chips in a row and the gap between rows.
     */
    private int mSpacing;

    public SearchFilterFlowLayout(Context context) {
        super(context);
        mSpacing = (int) getResources().getDimension(R.dimen.dp8);
    }

    public SearchFilterFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) getResources().getDimension(R.dimen.dp8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit every chip fits in a single row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // A chip may be no wider than the content width, so one long chip fits on its own row; the
        // max stops a negative size when the padding exceeds the width.
        int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(maxWidth, 0), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int x = 0, y = 0, rowHeight = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            // The x > 0 test keeps the first chip of a row from wrapping, so no empty row is made.
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + mSpacing;
                x = 0;
                rowHeight = 0;
            }
            // Counts x + w, leaving out the spacing after the last chip: with maxWidth 100,
            // spacing 8 and three chips of 40, x goes 0, 48, 96; the third wraps and widest is 88.
            widest = Math.max(widest, x + w);
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int width = widest + getPaddingLeft() + getPaddingRight();
        int height = y + rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + mSpacing;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            int top = getPaddingTop() + y;
            child.layout(left, top, left + w, top + child.getMeasuredHeight());
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
