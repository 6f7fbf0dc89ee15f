/*
 * Builds a bare activity holding a CropImageView sized to the screen and loads a 400 by 200 bitmap
 * into it. It then reads the crop rectangle after pressing Done, first with the image untouched
 * and then after a drag. No AppRun rule is used, so no server or location is set up.
 */
package com.ixvero.android.MPView;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvero.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Cropping the avatar: the crop is the part of the image that the TouchImageView shows. */
@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    @Test
    public void cropTakesTheShownPartAndPanningStopsAtTheImageEdge() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // This call comes first because appWidth and appHeight are passed to the constructor
        // below.
        ViewHelper.calculateScreenParameter(activity);
        CropImageView crop = new CropImageView(activity, ViewHelper.appWidth, ViewHelper.appHeight);
        activity.setContentView(crop);
        crop.setBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        ShadowLooper.idleMainLooper();

        // centre-cropped into the square: the middle half of the width, the whole height
        done(crop).performClick();
        // A centred 200-pixel square in a 400 by 200 image starts at (400 - 200) / 2 = 100. The
        // tolerance of 1 absorbs rounding.
        assertEquals(100, crop.imgLeft, 1);
        assertEquals(200, crop.imgWidth, 1);
        assertEquals(200, crop.imgHeight, 1);

        // dragged far right, the image stops with its left edge at the view's
        View image = crop.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A 990-pixel move to the right goes far beyond the image's slack, so the pan is clamped
        // and the crop's left edge lands on 0.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 1000, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 1000, 10, 0));
        done(crop).performClick();
        assertEquals(0, crop.imgLeft, 1);
        assertEquals(200, crop.imgWidth, 1);
    }

    /** The title bar's Done button. */
    private static View done(CropImageView crop) {
        String label = crop.getContext().getString(R.string.crop_image_view_done_55);
        return find((ViewGroup) crop.getChildAt(0), label);
    }

    private static View find(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && label.contentEquals(((TextView) child).getText())) {
                // The label's parent is returned and clicked, not the TextView itself.
                return (View) child.getParent();
            }
            if (child instanceof ViewGroup) {
                View found = find((ViewGroup) child, label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
