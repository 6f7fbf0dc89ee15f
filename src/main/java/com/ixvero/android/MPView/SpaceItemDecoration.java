/*
 * Adds a fixed gap after each RecyclerView item: the horizontal space on its right and the
 * vertical space below it, with no left or top offset, so the last column and row get trailing
 * space too.
 */
package com.ixvero.android.MPView;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpaceHorizontal;
    private final int mSpaceVertical;

    public SpaceItemDecoration(int spaceHorizontal, int spaceVertical) {
        mSpaceHorizontal = spaceHorizontal;
        mSpaceVertical = spaceVertical;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = mSpaceHorizontal;
        outRect.bottom = mSpaceVertical;
    }
}
