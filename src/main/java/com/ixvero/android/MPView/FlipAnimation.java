package com.ixvero.android.MPView;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Card flip from one view to another, about the vertical axis. It is started on both views: in
 * the first half fromView turns edge-on, then it is hidden, toView is shown and turns on to face
 * front.
 */
public class FlipAnimation extends Animation {

    private static final long DURATION = 500;

    private final View mFromView;
    private final View mToView;
    private final Camera mCamera = new Camera();
    private float mCenterX;
    private float mCenterY;

    public FlipAnimation(View fromView, View toView) {
        mFromView = fromView;
        mToView = toView;
        setDuration(DURATION);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        mCenterX = width / 2f;
        mCenterY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = 180 * interpolatedTime;
        if (interpolatedTime >= 0.5f) {
            // the back half: toView faces front, turned the rest of the way
            degrees -= 180;
            mFromView.setVisibility(View.GONE);
            mToView.setVisibility(View.VISIBLE);
        } else {
            mFromView.setVisibility(View.VISIBLE);
            mToView.setVisibility(View.GONE);
        }
        Matrix matrix = t.getMatrix();
        mCamera.save();
        mCamera.rotateY(degrees);
        mCamera.getMatrix(matrix);
        mCamera.restore();
        matrix.preTranslate(-mCenterX, -mCenterY);
        matrix.postTranslate(mCenterX, mCenterY);
    }
}
