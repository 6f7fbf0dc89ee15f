/*
 * Glide bitmap transformation that scales the loaded image to the requested output size and draws
 * it through a shader onto a rounded rectangle, so the corners come out transparent. Either one
 * radius for all four corners or a separate radius for each corner is set at construction. mCorner
 * being negative is what selects the per-corner path in cornerCrop.
 */
package com.ixvero.android.MPView.ViewLib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.shapes.RoundRectShape;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class ImgTransform extends BitmapTransformation {
    /**
     * Uniform corner radius in pixels; -1 marks per-corner mode, which needs mCornerArr to be
     * filled.
     */
    int mCorner = 0;
    /**
     * Per-corner radii in clockwise order from top-left; only the four-radius constructor sets
     * this.
     */
    int[] mCornerArr;

    /**
     * A negative corner passed here would send cornerCrop into the per-corner branch with
     * mCornerArr still null, so callers pass zero or more.
     */
    public ImgTransform(Context context, int corner) {
        super(context);
        mCorner = corner;
    }

    public ImgTransform(Context context, int topLeft, int topRight, int bottomRight, int bottomLeft) {
        super(context);
        mCorner = -1;
        mCornerArr = new int[4];
        mCornerArr[0] = topLeft;
        mCornerArr[1] = topRight;
        mCornerArr[2] = bottomRight;
        mCornerArr[3] = bottomLeft;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cornerCrop(pool, toTransform, outWidth, outHeight);
    }

    private Bitmap cornerCrop(BitmapPool pool, Bitmap source, int width, int height) {
        if (source == null)
            return null;

        // Stretches the source to exactly width by height without keeping its aspect ratio, so the
        // shader maps the scaled image one to one onto the output canvas.
        Bitmap result = Bitmap.createScaledBitmap(source, width, height, true);
        // Reuses a pooled ARGB_8888 bitmap of the right size when Glide has one, and allocates a
        // new one otherwise.
        Bitmap ret = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (ret == null)
            ret = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(ret);

        canvas.drawColor(Color.TRANSPARENT);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(result, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        if (mCorner >= 0) {
            // Both the x and y radii equal mCorner, so each corner is a circular arc; a radius of
            // zero gives a plain rectangle.
            canvas.drawRoundRect(new RectF(0f, 0f, width, height), mCorner, mCorner, paint);
        }
        else {
            int topLeftY = mCornerArr[0];
            int topLeftX = mCornerArr[0];
            int topRightY = mCornerArr[1];
            int topRightX = mCornerArr[1];
            int bottomRightY = mCornerArr[2];
            int bottomRightX = mCornerArr[2];
            int bottomLeftY = mCornerArr[3];
            int bottomLeftX = mCornerArr[3];

            // RoundRectShape takes eight values, an x and y radius for each corner from top-left
            // clockwise. Each pair repeats one radius, so radii 10, 10, 0, 0 give round top
            // corners and square bottom corners.
            float[] values = {topLeftY, topLeftX, topRightY, topRightX, bottomRightY, bottomRightX, bottomLeftY, bottomLeftX};
            RoundRectShape rectShape = new RoundRectShape(values, null, null);

            // Resizing first is needed because the shape draws at its own size, which starts at
            // zero.
            rectShape.resize(width, height);
            rectShape.draw(canvas, paint);
        }
        return ret;
    }

    @SuppressWarnings("unused")
    private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
        if (source == null)
            return null;

        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        return result;
    }

    @Override
    public String getId() {
        return getClass().getName();
    }
}
