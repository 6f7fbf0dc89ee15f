/*
 * Draws an animated on/off switch from two child views: a rounded track centered in a container,
 * and a circular knob slid along it by changing its left margin. Knob touches and setmIsChecked
 * both go through animationLeftToRight (on) and animationRightToLeft (off). These set the state at
 * once, animate over mDuration, repaint the knob in the on or off color and then run eventOn or
 * eventOff. mOnClick acts as a shared lock that rejects new moves during an animation and for one
 * more mDuration after it. mIsActiveUI marks a change made from code, so its end callback is
 * skipped.
 */
package com.ixvero.android.MPView;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvero.android.R;

public class SwitchPlus extends FrameLayout{
    //region private stuff
    private Context               mContext;
    /**
     * Track width. With mHeightWrap and mSizeCirlce it is read from dimension resources in init
     * and fixes the geometry.
     */
    private int                   mWidth;
    private int                   mHeightWrap;
    private int                   mSizeCirlce;
    private int                   mLeft;
    /**
     * Container width: the track plus mLeft on each side. For example, a 66 px knob gives mLeft
     * 22, a 96 px track then gives a range of 140, and the knob's left margin runs from 0 to 74.
     */
    private int                   mRange;
    private int                   mDuration;
    /**
     * These hold color resource IDs, not color values; the knob passes them to
     * ContextCompat.getColor when it draws.
     */
    private int                   mColorOn;
    private int                   mColorOff;

    private boolean               mIsChecked              = false;
    /**
     * True from the start of a move until one mDuration after it ends. Both animation methods and
     * setmIsChecked return early while it is set.
     */
    private boolean               mOnClick                = false;
    /**
     * Set only when a touch starts on a switch that is already on, so setEvent acts only on the
     * release of such a press.
     */
    private boolean               mIsMouseDown            = false;
    private float                 xStart,xEnd;
    /**
     * Mirrors mIsChecked once a move starts; the touch handler uses it to tell whether the knob
     * sits on the right.
     */
    private boolean               mIsMoveLeftPointerContent = false;
    private FrameLayout mCircle;
    /**
     * Set by setmIsChecked and cleared at the end of the next animation, so a state set from code
     * runs neither eventOn nor eventOff.
     */
    private boolean               mIsActiveUI             = false;
    //endregion

    //region public stuff
    public Runnable eventOn;
    public Runnable eventOff;

    /**
     * Takes color resource IDs. The invalidate repaints the knob with the new pair at once.
     */
    public void setColorOnOff(int colorOn, int colorOff){
        mColorOn    = colorOn;
        mColorOff   = colorOff;
        mCircle.invalidate();
    }

    /**
     * A call made during an animation is dropped, not queued. Passing the current state still
     * replays the slide from the opposite end.
     */
    public void setmIsChecked(boolean isChecked){
        if (mOnClick) return;
        mIsActiveUI = true;

        if (isChecked){
            animationLeftToRight();
        }else{
            animationRightToLeft();
        }
    }
    //endregion

    //region override java constructor

    public SwitchPlus(Context context) {
        super(context);
        init(context);
    }

    public SwitchPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwitchPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwitchPlus(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    //endregion

    //region private function
    private void init(Context context){
        this.mContext           = context;
        // getDimension returns pixels for the current density, and the int casts drop any
        // fraction.
        mWidth                  = (int)getResources().getDimension(R.dimen.dp32);
        mHeightWrap             = (int)getResources().getDimension(R.dimen.dp13);
        mSizeCirlce             = (int)getResources().getDimension(R.dimen.dp22);
        // The track's side inset is a third of the knob size, using integer division.
        mLeft                   = mSizeCirlce/3;
        mRange                  = mWidth+(mLeft*2);
        // Milliseconds for each slide, and also for the lock held after it.
        mDuration               = 300;
        mColorOff               = R.color.switch_off_default;
        mColorOn                = R.color.lightRed;

        //init UI
        iniUI();
    }

    private void iniUI(){
        // The outer container is mRange wide, and its height wraps the taller of the track and the
        // knob.
        FrameLayout layout = new FrameLayout(mContext);
        LayoutParams lp1 = new LayoutParams(mRange, LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(lp1);
        addView(layout);

        // track drawn as a rounded rectangle
        FrameLayout layout1 = new FrameLayout(mContext){
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);

                int width   = getWidth();
                int height  = getHeight();

                // A zero inset makes the rounded rectangle fill the whole view; the corners use
                // the dp10 dimension on both axes.
                int outerRoundRectR = 0;
                int rx              = (int)getResources().getDimension(R.dimen.dp10);
                int ry              = rx;
                int NotRx           = rx;
                int NotRy           = ry;

                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(ContextCompat.getColor(mContext,R.color.switch_default));
                paint.setAntiAlias(true);
                RectF rect = new RectF(0 + outerRoundRectR, 0 + outerRoundRectR, width - outerRoundRectR, height - outerRoundRectR);
                Path path = new Path();
                path.addRoundRect(rect, NotRx, NotRy, Path.Direction.CW);

                canvas.drawPath(path, paint);
            }
        };
        LayoutParams lp2 = new LayoutParams(mWidth, mHeightWrap);
        // Centering the track in the mRange-wide container leaves exactly mLeft on each side.
        lp2.gravity     = Gravity.CENTER;
        layout1.setLayoutParams(lp2);
        layout1.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(layout1);

        // The knob overrides draw rather than onDraw and picks its color from mIsChecked on every
        // draw, so a repaint after a move shows the new state's color.
        mCircle = new FrameLayout(mContext){
            @Override
            public void draw(Canvas canvas) {
                super.draw(canvas);
                int width       = getWidth();
                int height      = getHeight();
                int centerX     = width/2;
                int centerY     = height/2;
                int radius      = width/2;
                Paint paint     = new Paint();

                if (mIsChecked){
                    paint.setColor(ContextCompat.getColor(mContext,mColorOn));
                }else{
                    paint.setColor(ContextCompat.getColor(mContext,mColorOff));

                }
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);

                //draw round circle
                canvas.drawCircle(centerX, centerY, (float) radius, paint);
            }
        };
        LayoutParams lp = new LayoutParams(mSizeCirlce, mSizeCirlce);
        // Starts at the left edge, the off position. The animations later replace these params
        // with ones that carry only a left margin.
        lp.gravity      = Gravity.LEFT;
        mCircle.setLayoutParams(lp);
        mCircle.setBackgroundColor(Color.TRANSPARENT);
        layout.addView(mCircle);
        // Only the knob listens for touches. Returning true claims the whole gesture, so the up or
        // cancel event also comes back here.
        mCircle.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        // A press on the off switch turns it on at once. A press on the on switch
                        // only records where it began, and setEvent decides on release.
                        if (!mIsMoveLeftPointerContent)
                            animationLeftToRight();
                        else {
                            xStart = event.getX();
                            mIsMouseDown = true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        setEvent(event);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        setEvent(event);
                        break;
                }

                return true;
            }
        });
    }

    /**
     * Acts once per recorded press. When the switch is on, any release moves it off, whatever the
     * distance; the 30 px rightward drag test applies only when it is off.
     */
    private void setEvent(MotionEvent event){
        if (!mIsMouseDown) return;
        mIsMouseDown    = false;
        xEnd            = event.getX();
        if (xEnd - xStart >= 30 && !mIsMoveLeftPointerContent) animationLeftToRight();
        else if (mIsMoveLeftPointerContent)             animationRightToLeft();
    }

    private void animationLeftToRight()
    {
        if (mOnClick) return;

        mOnClick = true;
        mIsChecked = true;
        mIsMoveLeftPointerContent = true;

        // Slides the left margin from 0 to mRange minus the knob size, so the knob's right edge
        // ends at the container's right edge.
        ValueAnimator va = ValueAnimator.ofInt(0, mRange - mSizeCirlce);
        va.setDuration(mDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value                        = (Integer) animation.getAnimatedValue();
                // Fresh params on each frame carry only the size and margin, and setting them
                // relays out the knob at the new spot.
                LayoutParams  layoutParams           = new LayoutParams(mSizeCirlce, mSizeCirlce);
                layoutParams.leftMargin              = value;//your animated value
                mCircle.setLayoutParams(layoutParams);
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }
            @Override
            public void onAnimationEnd(Animator animation) {
                mCircle.invalidate();

                if (!mIsActiveUI){
                    if (eventOn != null) eventOn.run();
                }
                mIsActiveUI  = false;
                // Holds the lock for one more mDuration, so a tap right after the move is ignored.
                // new Handler binds to the calling thread's looper.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mOnClick = false;
                    }
                },mDuration);
            }
            @Override
            public void onAnimationCancel(Animator animation) { }
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        va.start();
    }

    private void animationRightToLeft()
    {
        if (mOnClick) return;
        mOnClick    = true;
        mIsChecked  = false;
        mIsMoveLeftPointerContent = false;
        // Works like animationLeftToRight in reverse: the margin goes from the right end back to
        // 0, the state becomes off, and eventOff runs at the end unless setmIsChecked caused the
        // change.
        ValueAnimator va = ValueAnimator.ofInt(mRange - mSizeCirlce, 0);
        va.setDuration(mDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value                        = (Integer) animation.getAnimatedValue();
                LayoutParams  layoutParams           = new LayoutParams(mSizeCirlce, mSizeCirlce);
                layoutParams.leftMargin              = value;//your animated value
                mCircle.setLayoutParams(layoutParams);
            }
        });
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationEnd(Animator animation) {
                mCircle.invalidate();
                if (!mIsActiveUI){
                    if (eventOff != null) eventOff.run();
                }
                mIsActiveUI  = false;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mOnClick = false;
                    }
                },mDuration);
            }
            @Override
            public void onAnimationCancel(Animator animation) { }
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        va.start();
    }
    //endregion
}
