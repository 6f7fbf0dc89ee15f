/*
 * Draws a white rounded card over the bounds, with a half-circle notch cut from each side edge and
 * a dashed grey line between the notches, a fixed pixel offset below the top. Alpha and color
 * filter reach both paints, so the card and the line change together.
 */
package com.ixvero.android.MPView.ViewLib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Background of a booking ticket: a white card with rounded corners, torn across at cornerPx from
 * the top. The tear line is dashed and has a round notch cut into each side.
 */
public class BookingTicker extends Drawable {

    /**
     * Distance in pixels from the top of the bounds to the tear line, used as given without
     * density scaling.
     */
    private final int mCorner;
    private final float mRadius;
    private final float mNotch;
    private final Paint mCardPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BookingTicker(Context context, int cornerPx) {
        float density = context.getResources().getDisplayMetrics().density;
        mCorner = cornerPx;
        mRadius = 8 * density;
        mNotch = 10 * density;
        mCardPaint.setColor(Color.WHITE);
        mCardPaint.setStyle(Paint.Style.FILL);
        mLinePaint.setColor(Color.LTGRAY);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(density);
        mLinePaint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float y = bounds.top + mCorner;
        Path card = new Path();
        card.addRoundRect(new RectF(bounds), mRadius, mRadius, Path.Direction.CW);
        Path notches = new Path();
        notches.addCircle(bounds.left, y, mNotch, Path.Direction.CW);
        notches.addCircle(bounds.right, y, mNotch, Path.Direction.CW);
        // Each circle is centred on a side edge, so subtracting it leaves a half-circle bite in
        // the card.
        card.op(notches, Path.Op.DIFFERENCE);
        canvas.drawPath(card, mCardPaint);
        // The line stops two notch radii in from each edge: at density 2 the notch radius is 20
        // px, so the line starts 40 px from the left, 20 px clear of the bite.
        canvas.drawLine(bounds.left + mNotch * 2, y, bounds.right - mNotch * 2, y, mLinePaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mCardPaint.setAlpha(alpha);
        mLinePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mCardPaint.setColorFilter(colorFilter);
        mLinePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // The rounded corners and the notches leave pixels uncovered, so the drawable is never
        // fully opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
