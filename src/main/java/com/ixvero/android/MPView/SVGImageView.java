/*
 * Displays an SVG resource that ViewHelper.svgToDrawable converts to a Drawable. A resource named
 * by the svgResourceId XML attribute is loaded at inflation at icon_tiny size, and
 * setImageByResourceID loads one at a caller-given size. A null conversion result leaves a yellow
 * background, and in the layout editor an attribute-set view shows red.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixvero.android.R;

public class SVGImageView extends ImageView {
    /**
     * -1 means the svgResourceId attribute was absent.
     */
    private int mResId = -1;
    private Drawable mImgDrawable;

    /**
     * This constructor skips iniSvgResource, so no software layer or XML resource is applied.
     */
    public SVGImageView(Context context) {
        super(context);
    }

    public SVGImageView(Context context, AttributeSet attr) {
        super(context, attr);
        iniSvgResource(context, attr);
    }

    public SVGImageView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        iniSvgResource(context, attr);
    }

    public void setImageByResourceID(Context mContext, int resourceID, int nWidth, int nHeight){
        mImgDrawable = ViewHelper.svgToDrawable(mContext, resourceID, nWidth, nHeight);

        if (mImgDrawable == null) {
            this.setBackgroundColor(Color.YELLOW);
        }

        this.setImageDrawable(mImgDrawable);
    }

    private void iniSvgResource( Context context, AttributeSet attrs) {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // A one-element attribute array, so index 0 is svgResourceId.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[] {R.attr.svgResourceId });
        mResId = ta.getResourceId(0, -1);

        if (mResId != -1) {
            // In the layout editor the SVG is not converted, and red marks where it would appear.
            if (isInEditMode()) {
                this.setBackgroundColor(Color.RED);
            } else {
                int nSize = this.getResources().getDimensionPixelSize(R.dimen.icon_tiny);
                mImgDrawable = ViewHelper.svgToDrawable(context, mResId, nSize, nSize);

                if (mImgDrawable == null) {
                    this.setBackgroundColor(Color.YELLOW);
                }

                this.setImageDrawable(mImgDrawable);
            }
        }

        // The TypedArray is released only after mResId has been read from it.
        ta.recycle();
        invalidate();
        requestLayout();
    }
}
