// Stand-in for com.ebanx.swipebtn.SwipeButton (no registry serves it): a swipe control. The user
// drags the round thumb along the track. Let go past 85% of the way, the button turns active (the
// thumb stays at the end and the track turns green); dragged back from there below 15%, it turns
// inactive again. Each change goes to the OnStateChangeListener; otherwise the thumb springs back.
// A disabled button takes no touches. The track shows the layout's android:text.
package com.ebanx.swipebtn;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwipeButton extends View {
    private static final float ACTIVATE_AT = 0.85f;
    private static final float DEACTIVATE_AT = 0.15f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CharSequence mText;
    private OnStateChangeListener mListener;
    private boolean mActive;
    /** Left edge of the thumb, from 0 to travel(). */
    private float mThumbX;
    /** Where the finger holds the thumb, or -1 when it does not. */
    private float mGrab = -1;

    public SwipeButton(Context context) {
        this(context, null);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mText = a.getText(0);
        a.recycle();
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (240 * density), widthMeasureSpec),
                resolveSize((int) (56 * density), heightMeasureSpec));
    }

    /** The thumb is a circle as high as the button. */
    private float travel() {
        return Math.max(0, getWidth() - getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mThumbX = mActive ? travel() : 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        int alpha = isEnabled() ? 255 : 128;
        int track = mActive ? 0xFF2E7D32 : 0xFF37474F;
        mPaint.setColor(track);
        mPaint.setAlpha(alpha);
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), r, r, mPaint);
        mPaint.setTextSize(r * 0.6f);
        float baseline = r - (mPaint.descent() + mPaint.ascent()) / 2;
        if (mText != null) {
            mPaint.setColor(Color.WHITE);
            mPaint.setAlpha(alpha);
            canvas.drawText(mText.toString(), getWidth() / 2f + r, baseline, mPaint);
        }
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(alpha);
        canvas.drawCircle(mThumbX + r, r, r * 0.85f, mPaint);
        mPaint.setColor(track);
        mPaint.setAlpha(alpha);
        canvas.drawText(mActive ? "\u2713" : ">", mThumbX + r, baseline, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (x < mThumbX || x > mThumbX + getHeight()) return false;
                mGrab = x - mThumbX;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mGrab < 0) return false;
                mThumbX = Math.max(0, Math.min(travel(), x - mGrab));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mGrab < 0) return false;
                mGrab = -1;
                boolean active = mActive;
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    active = mThumbX >= (mActive ? DEACTIVATE_AT : ACTIVATE_AT) * travel();
                }
                settle(active);
                return true;
            default:
                return false;
        }
    }

    private void settle(boolean active) {
        ValueAnimator animator = ValueAnimator.ofFloat(mThumbX, active ? travel() : 0);
        animator.setDuration(150);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mThumbX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
        if (active != mActive) {
            mActive = active;
            invalidate();
            if (mListener != null) mListener.onStateChange(active);
        }
    }
}
