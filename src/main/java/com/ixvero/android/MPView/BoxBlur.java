/*
 * Blurs a bitmap into a new ARGB_8888 bitmap. Below API 18, blur runs a software box blur: a
 * horizontal pass and then a vertical pass over one pixel array, each using a running sum, with
 * alpha forced to 255. From API 18 it delegates to blurBitmap, which uses the RenderScript blur
 * intrinsic.
 */
package com.ixvero.android.MPView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BoxBlur {

    /**
     * Radius used on blur's RenderScript path in place of the caller's radius.
     */
    static float mBlurNumber = 25f;

    public static Bitmap blur(int radius, Bitmap bitmap, Context context) {
        // Build.VERSION.SDK holds the API level as a string.
        int version = Integer.valueOf( android.os.Build.VERSION.SDK );
        if( version < 18 ) {

            Bitmap newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(newBitmap);

            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            int[] pix = new int[w * h];
            bitmap.getPixels(pix, 0, w, 0, 0, w, h);

            // Integer halving turns 25 into 12 and 1 into 0. A radius of 0 keeps each color and
            // only sets alpha to 255.
            radius /= 2;

            boxBlurHorizontal(pix, w, h, radius);
            // This pass reads the horizontal result, so each interior pixel gets the mean over a
            // square of side 2*radius+1.
            boxBlurVertical(pix, w, h, radius);

            c.drawBitmap(pix, 0, w, 0f, 0f, w, h, true, null);
            return newBitmap;
        } else {
            return blurBitmap(bitmap, context, BoxBlur.mBlurNumber);
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static Bitmap blurBitmap( Bitmap bitmap, Context context, float radius ) {
        Bitmap outBitmap = Bitmap.createBitmap( bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888 );

        // Destroyed in finally, even if the blur throws.
        RenderScript rs = RenderScript.create( context );
        try {
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
            Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap);

            // This branch is taken while mBlurNumber keeps its initial 25, so the radius argument
            // applies.
            if (BoxBlur.mBlurNumber != 0) {
                theIntrinsic.setRadius(radius);
            } else {
                theIntrinsic.setRadius(BoxBlur.mBlurNumber);
            }

            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(outBitmap);
        } finally {
            rs.destroy();
        }

        return outBitmap;
    }

    /**
     * Replaces each pixel with the mean of columns i-radius to i+radius, clipped to the row.
     * Starting at i=-radius fills the window before any output is written. Each step adds column
     * i+radius and drops column i-radius-1, and temp counts the pixels in the window. For w=5 and
     * radius=1, pixel 0 gets the mean of columns 0-1 (temp 2) and pixel 2 the mean of columns 1-3
     * (temp 3). Pixels equal to 0 skip the sums but still count.
     */
    private static void boxBlurHorizontal(int[] pix, int w, int h, int radius) {
        int[] row = new int[w];
        // index of the first pixel of the current row
        int yi = 0;
        int pr, pgg, pb;

        for (int y = 0; y < h; y++) {
            long rsum = 0, gsum = 0, bsum = 0;
            int temp = 0;
            for (int i = -radius; i < w; i++) {
                int p1 = i - radius - 1;
                if (p1 >= 0) {
                    int p = pix[yi + p1];
                    if (p != 0) {
                        pr = Color.red(p);
                        pgg = Color.green(p);
                        pb = Color.blue(p);
                        rsum -= pr; gsum -= pgg; bsum -= pb;
                    }
                    temp -= 1;
                }
                int p2 = i + radius;
                if (p2 < w) {
                    int p = pix[yi + p2];
                    if (p != 0) {
                        pr = Color.red(p);
                        pgg = Color.green(p);
                        pb = Color.blue(p);
                        rsum += pr; gsum += pgg; bsum += pb;
                    }
                    temp += 1;
                }
                if (i >= 0) {
                    long count = temp;
                    // temp is at least 1 here, since column i stays in the window from step
                    // i-radius to step i+radius.
                    row[i] = Color.argb(255, (int) (rsum / count), (int) (gsum / count), (int) (bsum / count));
                }
            }
            // Copied back only after the whole row is done, so later windows read unblurred
            // pixels.
            System.arraycopy(row, 0, pix, yi, w);
            yi += w;
        }
    }

    /**
     * Uses the same sliding window down each column. yi is y*w+x and starts negative. It is read
     * only through the offsets, and the guards keep rows y-radius-1 and y+radius inside 0..h-1.
     */
    private static void boxBlurVertical(int[] pix, int w, int h, int radius) {
        int[] column = new int[h];
        // offsets from the current pixel to the one leaving and the one entering the window
        int outOffset = -(radius + 1) * w;
        int inOffset = radius * w;
        int pr, pgg, pb;

        for (int x = 0; x < w; x++) {
            int y = -radius;
            int yi = y * w + x;
            long rsum = 0, gsum = 0, bsum = 0;
            int temp = 0;
            for (; y < h; y++) {
                if (y - radius - 1 >= 0) {
                    int p = pix[yi + outOffset];
                    if (p != 0) {
                        pr = Color.red(p);
                        pgg = Color.green(p);
                        pb = Color.blue(p);
                        rsum -= pr; gsum -= pgg; bsum -= pb;
                    }
                    temp -= 1;
                }

                if (y + radius < h) {
                    int p = pix[yi + inOffset];
                    if (p != 0) {
                        pr = Color.red(p);
                        pgg = Color.green(p);
                        pb = Color.blue(p);
                        rsum += pr; gsum += pgg; bsum += pb;
                    }
                    temp += 1;
                }

                if (y >= 0) {
                    long count = temp;
                    column[y] = Color.argb(255, (int) (rsum / count), (int) (gsum / count), (int) (bsum / count));
                }
                yi += w;
            }
            for (int i = 0; i < h; i++) {
                pix[i * w + x] = column[i];
            }
        }
    }

}
