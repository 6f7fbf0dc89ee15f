package com.ixvero.android.MPView.ViewLib;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view from (fromX, fromY) to (toX, toY), in pixels from its place, along a quarter arc
 * (a quadratic curve). The way out bends through (toX, fromY): first sideways, then up or down.
 * With isRollback the bend is at (fromX, toY), so the way back retraces the way out.
 */
public class ArcTranslateAnimation extends Animation {

    public boolean isRollback;

    private float mFromX, mToX, mFromY, mToY;

    public ArcTranslateAnimation(float fromX, float toX, float fromY, float toY) {
        mFromX = fromX;
        mToX = toX;
        mFromY = fromY;
        mToY = toY;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float controlX = isRollback ? mFromX : mToX;
        float controlY = isRollback ? mToY : mFromY;
        float rest = 1 - interpolatedTime;
        float x = rest * rest * mFromX + 2 * rest * interpolatedTime * controlX + interpolatedTime * interpolatedTime * mToX;
        float y = rest * rest * mFromY + 2 * rest * interpolatedTime * controlY + interpolatedTime * interpolatedTime * mToY;
        t.getMatrix().setTranslate(x, y);
    }
}
