/*
 * Shows one image in a zoomable TouchImageView centred in a frame, loaded by Glide at the width
 * and height passed to the constructor, and turns a quick, nearly still tap into a showTopBar call
 * on the pager activity chosen by mType. The down event records the start point, sets the mOnClick
 * flag and starts a 500 ms timer that clears it; the up event fires only while the flag is still
 * set and the finger moved little.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.ixvero.android.activity.FullImageViewPagerActivity;
import com.ixvero.android.activity.FullPromotionViewPagerActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FullImageItem extends FrameLayout {

	private Context mContext;
	private TouchImageView mTouchImg;
	
	private int mType; // 1: full image, otherwise: full promotion
	private float mStartX, mStartY, mEndX, mEndY;
	private Timer mTimerClick;
	private float mDiffX, mDiffY;
	private boolean mOnClick = false;
	
	private int mWidthUI, mHeightUI;
	
	public FullImageItem(Context context, int defaultWidth, int defaultHeight, int type) {
		super(context);
		
		mContext = context;
		mType = type;
		mWidthUI = defaultWidth;
		mHeightUI = defaultHeight;
		
		iniTouchImageView();
	}

	public void setData(final String imgUrl) {
		// Decodes at the same size the child view was laid out with, and keeps these images out of
		// Glide's memory cache.
		Glide.with(mContext)
				.load(imgUrl)
				.skipMemoryCache(true)
				.override(mWidthUI, mHeightUI)
				.into(mTouchImg);
	}
	
	public void clearGlide() {
		Glide.clear(mTouchImg);
	}
	
	private void iniTouchImageView() {
		
		mTouchImg = new TouchImageView(mContext);
		
	    LayoutParams defaultImgLayout = new LayoutParams(mWidthUI, mHeightUI);
	    defaultImgLayout.gravity = Gravity.CENTER;
	    mTouchImg.setLayoutParams(defaultImgLayout);
	    
	    addView(mTouchImg);
	    
	    
	    mTouchImg.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// event.getX()/getY() are the pointer's position, so a tap counts only while
					// the finger itself stays put.
					mStartX = event.getX();
					mStartY = event.getY();
					mOnClick = true;
					
					// a press longer than 500 ms is no longer a click
					if (mTimerClick != null) {
						// Cancelling the previous press's timer stops it from clearing the flag
						// that this new press has just set.
						mTimerClick.cancel();
					}
					mTimerClick = new Timer();
					mTimerClick.schedule(new TimerTask() {
						
						@Override
						public void run() {
							if(mOnClick) {
								mOnClick = false;
							}
						}
					}, 500);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					mEndX = event.getX();
					mEndY = event.getY();
					// Example: down at (100, 200) and up at (104, 197) gives differences 4 and 3,
					// both within 5 px, so it counts as a tap; up at (107, 200) gives 7 and does
					// not.
					mDiffX = Math.abs(mStartX - mEndX);
					mDiffY = Math.abs(mStartY - mEndY);
					if (mDiffX <= 5 && mDiffY <= 5) {
						if (mOnClick) {
							mOnClick = false;
							// show top bar
							if(mType == 1)
								FullImageViewPagerActivity.ins.showTopBar();
							else
								FullPromotionViewPagerActivity.ins.showTopBar();
						}
					}
				default:
					break;
				}
				// Returning false does not consume the event, so the image view's own touch
				// handling still receives it after this check.
				return false;
			}
		});
	}
}
