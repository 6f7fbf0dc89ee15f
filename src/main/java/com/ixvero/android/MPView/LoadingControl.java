/*
 * Shows a loading indicator: two white tiles inside a white circle flip against each other while
 * their food icons step through a fixed list. beginAnimation starts a background thread that,
 * about every 700 ms, posts the rotate runnable to the main thread with a 100 ms delay. rotate
 * plays the flip and advances the shared icon index. stopAnimation only clears mIsPlaying. The
 * worker notices at its next check and posts a reset of the index and icons to the main thread, so
 * the worker itself touches no views.
 */
package com.ixvero.android.MPView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixvero.android.R;

import java.util.ArrayList;

public class LoadingControl extends RelativeLayout {
    /**
     * Starts true. beginAnimation sets it again, and stopAnimation clears it to end the loop.
     */
    private boolean mIsPlaying = true;
    /**
     * volatile because the worker compares it with itself from its own thread. Assigning a new
     * thread makes any older worker leave its loop.
     */
    private volatile Thread mThread;
    private Handler mHandler;
    private FrameLayout mLeft, mRight, mBackground;
    private FlipAnimation mFlipAni;
    /**
     * Which flip comes next. rotate toggles it each tick.
     */
    private boolean mShowingBack;
    private FlipAnimation mBackFlip;
    private int mSizeIc;
    private ImageView mIcRight, mIcLeft;
    private ArrayList<Integer> mListIconLoading;
    /**
     * Index of the icon last placed on the right tile. rotate advances it by two per tick, and the
     * end-of-animation reset puts it back to 1.
     */
    private int count = 1;

    public LoadingControl(Context context) {
        super(context);
        init();
    }

    public LoadingControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * color is a colour resource ID, resolved through ContextCompat.
     */
    public void setBGColor(int color) {
        mBackground.setBackgroundColor(ContextCompat.getColor(getContext(), color));
    }

    /**
     * Calling this again while a worker runs replaces mThread. The old worker then exits its loop
     * and skips the reset, so only one worker keeps posting.
     */
    public void beginAnimation() {
        mIsPlaying = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Thread self = Thread.currentThread();
                while (mIsPlaying && mThread == self) {
                    // Removing any queued tick first keeps at most one rotate pending, even if the
                    // main thread falls behind.
                    mHandler.removeCallbacks(rotate);
                    mHandler.postDelayed(rotate, 100);
                    try {
                        // An interrupt is only logged. The loop keeps running until mIsPlaying is
                        // false or mThread changes.
                        Thread.sleep(700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The reset runs on the main thread because it changes image views.
                Handler handler = new Handler(getContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A worker replaced by a later beginAnimation must not reset the icons or
                        // clear the newer worker's reference.
                        if (mThread != self) {
                            return;
                        }
                        // Left shows list entry 0 and right entry 1, and the next tick continues
                        // from index 2.
                        count = 1;
                        mIcLeft.setImageResource((int) (mListIconLoading.get(0)));
                        mIcRight.setImageResource((int) (mListIconLoading.get(1)));
                        mThread = null;
                    }
                });
            }
        });

        mThread.start();
    }

    public void stopAnimation() {
        // The worker stops at its next loop check, up to about 700 ms later, and then posts the
        // reset.
        mIsPlaying = false;
    }

    private void init() {
        inflate(getContext(), R.layout.loading, this);
        mSizeIc = (int) getResources().getDimension(R.dimen.dp30);
        // Must run before any rotate, which indexes this list.
        setListIconLoading();
        FrameLayout contentLayout = (FrameLayout) findViewById(R.id.loading_content);
        mBackground = new FrameLayout(getContext());
        // A dp70-tall band behind the circle, coloured by setBGColor.
        mBackground.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dp70)));
        contentLayout.addView(mBackground);
        FrameLayout loadingCircle = new FrameLayout(getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                int centerX = this.getWidth();
                int centerY = this.getHeight();
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setStrokeWidth(0.0f);
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);
                centerX = centerX / 2;
                centerY = centerY / 2;
                // The radius is half the width. The view is a dp60 square, so the circle fills it.
                int radius = centerX;
                canvas.drawCircle(centerX, centerY, radius, paint);
            }
        };
        int width = (int) getResources().getDimension(R.dimen.dp60);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        loadingCircle.setLayoutParams(layoutParams);
        loadingCircle.setBackgroundColor(Color.TRANSPARENT); // very important, without this, this view does not be rendered.
        contentLayout.addView(loadingCircle);
        // Right is added first, so the left tile is drawn above it in the FrameLayout.
        iniRight(loadingCircle);
        iniLeft(loadingCircle);
        // One flip for the forward turn and one with the tiles swapped for the return turn. rotate
        // alternates between them.
        mFlipAni = new FlipAnimation(mLeft, mRight);
        mBackFlip = new FlipAnimation(mRight, mLeft);
        // A main-thread handler, so rotate posted from the worker runs on the UI thread.
        mHandler = new Handler(getContext().getMainLooper());
    }

    private void iniLeft(FrameLayout container) {
        mLeft = new FrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mSizeIc, mSizeIc);
        layoutParams.gravity = Gravity.CENTER;
        mLeft.setLayoutParams(layoutParams);
        mLeft.setBackgroundColor(Color.WHITE);
        container.addView(mLeft);
        mIcLeft = new ImageView(getContext());
        FrameLayout.LayoutParams iconParam = new FrameLayout.LayoutParams(mSizeIc, mSizeIc);
        mIcLeft.setLayoutParams(iconParam);
        mIcLeft.setImageResource(R.drawable.ic_loading_burger);
        mLeft.addView(mIcLeft);
    }

    private void iniRight(FrameLayout container) {
        mRight = new FrameLayout(getContext());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mSizeIc, mSizeIc);
        layoutParams.gravity = Gravity.CENTER;
        mRight.setLayoutParams(layoutParams);
        mRight.setBackgroundColor(Color.WHITE);
        container.addView(mRight);
        mIcRight = new ImageView(getContext());
        FrameLayout.LayoutParams iconParam = new FrameLayout.LayoutParams(mSizeIc, mSizeIc);
        mIcRight.setLayoutParams(iconParam);
        mIcRight.setImageResource(R.drawable.ic_loading_apple);
        mRight.addView(mIcRight);
    }

    private void setListIconLoading() {
        mListIconLoading = new ArrayList<>();
        mListIconLoading.add(R.drawable.ic_loading_apple);
        mListIconLoading.add(R.drawable.ic_loading_burger);
        mListIconLoading.add(R.drawable.ic_loading_cherry);
        mListIconLoading.add(R.drawable.ic_loading_cocktails);
        mListIconLoading.add(R.drawable.ic_loading_dish);
        mListIconLoading.add(R.drawable.ic_loading_donut);
        mListIconLoading.add(R.drawable.ic_loading_eggs);
        mListIconLoading.add(R.drawable.ic_loading_icecream);
        mListIconLoading.add(R.drawable.ic_loading_noodles);
        mListIconLoading.add(R.drawable.ic_loading_pizza);
        mListIconLoading.add(R.drawable.ic_loading_radish);
        mListIconLoading.add(R.drawable.ic_loading_salad);
        mListIconLoading.add(R.drawable.ic_loading_watermelon);
        mListIconLoading.add(R.drawable.ic_loading_yakotaki);
    }

    /**
     * Index size maps to 0. With 14 icons, a count of 14 becomes 0, so rotate shows every entry.
     */
    private int checkIconPosition(int position) {
        return (position >= mListIconLoading.size()) ? 0 : position;
    }

    /**
     * Each tick flips both tiles and moves them to the next two icons. Tracing from count 1 with
     * 14 icons, the first tick shows entries 2 and 3. At count 13, the next left index 14 wraps to
     * 0 and the right gets 1.
     */
    private Runnable rotate = new Runnable() {
        @Override
        public void run() {
            if (!mShowingBack) {
                mShowingBack = true;
                mLeft.startAnimation(mFlipAni);
                mRight.startAnimation(mFlipAni);
            } else {
                mShowingBack = false;
                mLeft.startAnimation(mBackFlip);
                mRight.startAnimation(mBackFlip);
            }
            count++;
            count = checkIconPosition(count);
            mIcLeft.setImageBitmap(ViewHelper.decodeResource(getResources(), (int) mListIconLoading.get(count)));
            count++;
            count = checkIconPosition(count);
            mIcRight.setImageBitmap(ViewHelper.decodeResource(getResources(), (int) mListIconLoading.get(count)));
        }
    };
}
