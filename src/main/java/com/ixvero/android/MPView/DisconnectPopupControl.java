/*
 * Shows a "no connection" popup whose five icon views are shown one at a time in a loop to
 * animate. showAnimation makes the control visible and starts the icon loop after a 500 ms
 * animator finishes. hideAnimation runs a 500 ms animator and then stops the loop, hides the
 * control and runs the hidePopup callback. The loop and stopAnimation share the mIsPlayAnimation
 * flag: the loop checks it on each tick and stops rescheduling once it is false.
 */
package com.ixvero.android.MPView;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvero.android.R;

/**
 * Control hiển thị popup thông báo không có kết nối thông tin
 */
public class DisconnectPopupControl extends RelativeLayout {

	//root view
	private View mRootView;
	
	//các icon ảnh để animation
	private View mNoWifiIcon01;
	/**
	 * Frames 02 to 05 of the icon cycle; each loop step hides the current frame and shows the next
	 * one.
	 */
	private View mNoWifiIcon02;
	private View mNoWifiIcon03;
	private View mNoWifiIcon04;
	private View mNoWifiIcon05;
	
	//dữ liệu để nhận biết icon đang xuất hiện hiện tại ở vị trí nào
	private int mIcon01ID = 1;
	/**
	 * Fixed frame numbers 1 to 5 that the loop compares against mNoWifiIconIDSelected; they are
	 * never reassigned.
	 */
	private int mIcon02ID = 2;
	private int mIcon03ID = 3;
	private int mIcon04ID = 4;
	private int mIcon05ID = 5;
	
	//dữ liệu nid nhận icon đang show ở vị trí nào
	private int mNoWifiIconIDSelected = 1;
	
	/**
	 * True from the start of playAnimation until stopAnimation; the loop reads it on each tick to
	 * decide whether to keep running.
	 */
	private boolean mIsPlayAnimation;
	
	/**
	 * runnable dùng để ẩn popup
	 */
	public Runnable hidePopup;

	//khỏi tạo view
	public DisconnectPopupControl(Context context) {
		super(context);
		iniUI();
	}

	//khỏi taoh view
	public DisconnectPopupControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniUI();
	}
	
	//khỏi taoh view
	public DisconnectPopupControl(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		iniUI();
	}

	//**********************public method******************************************************************************************//
	
	/**
	 * phương thức vòng lập animation cho các icon
	 */
	public void playAnimation()
	{
		// Set before the first post so the first tick does not return at once.
		mIsPlayAnimation = true;
		
		// A Handler built with no arguments posts to the calling thread's Looper, so this must be
		// called on a thread that has one, such as the UI thread.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				// After stopAnimation, the next tick returns here without reposting, which ends
				// the loop within 200 ms and leaves the current frame visible.
				if(mIsPlayAnimation == false)
					return;
				
				// Advances one frame per tick: 1→2→3→4→5→1. A full cycle takes five ticks of 200
				// ms, or one second.
				if(mNoWifiIconIDSelected == mIcon01ID)
				{
					mNoWifiIcon01.setVisibility(View.GONE);
					mNoWifiIcon02.setVisibility(View.VISIBLE);
					mNoWifiIconIDSelected = mIcon02ID;
				}
				else if(mNoWifiIconIDSelected == mIcon02ID)
				{
					mNoWifiIcon02.setVisibility(View.GONE);
					mNoWifiIcon03.setVisibility(View.VISIBLE);
					mNoWifiIconIDSelected = mIcon03ID;
				}
				else if(mNoWifiIconIDSelected == mIcon03ID)
				{
					mNoWifiIcon03.setVisibility(View.GONE);
					mNoWifiIcon04.setVisibility(View.VISIBLE);
					mNoWifiIconIDSelected = mIcon04ID;
				}
				else if(mNoWifiIconIDSelected == mIcon04ID)
				{
					mNoWifiIcon04.setVisibility(View.GONE);
					mNoWifiIcon05.setVisibility(View.VISIBLE);
					mNoWifiIconIDSelected = mIcon05ID;
				}
				else
				{
					// Handles frame 5 and any other value, so the cycle always wraps back to frame
					// 1.
					mNoWifiIcon05.setVisibility(View.GONE);
					mNoWifiIcon01.setVisibility(View.VISIBLE);
					mNoWifiIconIDSelected = mIcon01ID;
				}
				
				
				// Reschedules the same runnable to keep the loop going.
				handler.postDelayed(this, 200);
			}
		}, 200);

	}
	
	/**
	 * phương thức dùng để dừng animation
	 */
	public void stopAnimation()
	{
		// Does not cancel the posted runnable; the loop sees the flag on its next tick and stops
		// there. mNoWifiIconIDSelected is kept, so a later playAnimation resumes from the same
		// frame.
		mIsPlayAnimation = false;
	}
	
    /**
     * phương thức dùng để hiện thi animation khi bắt đầu hiển thị
     */
    public void showAnimation() {
    	
    	// The control is made visible before the animator runs, so it is on screen while the
    	// animator plays.
    	this.setVisibility(View.VISIBLE);
    	
        this.getResources().getDimension(R.dimen.dp55);

        ValueAnimator animator = ValueAnimator.ofInt(this.getTop(), 0); //bat dau tu top -> 0
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The icon loop starts only after the 500 ms animator ends, not when the control
                // is shown.
                playAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        animator.start();
    }
    
    /**
     * phương thức dùng để ẩn animation
     */
    public void hideAnimation() {
        final Resources resource = this.getResources();
        float top = resource.getDimension(R.dimen.dp55);

        ValueAnimator animator = ValueAnimator.ofInt(0, (int) top);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            	
            	// The loop is stopped before the view is hidden, so no further tick changes icon
            	// visibility on a control that has already gone.
            	stopAnimation();
            	
            	setVisibility(View.GONE);
            	
                // The owner may leave hidePopup null; it then gets no notice when hiding finishes.
                if(hidePopup != null)
                	hidePopup.run();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });

        animator.start();
    }
	
    /**
     * khởi tạo ui
     */
	private void iniUI()
	{
		// Inflating with this as root attaches the layout to this control, and the returned root
		// is the control itself, so the findViewById calls search its children.
		mRootView = this.inflate(getContext(), R.layout.disconnect_popup, this);
		
		//lấy view
		mNoWifiIcon01 = mRootView.findViewById(R.id.disconnectPopup_noWifiIcon01);
		mNoWifiIcon02 = mRootView.findViewById(R.id.disconnectPopup_noWifiIcon02);
		mNoWifiIcon03 = mRootView.findViewById(R.id.disconnectPopup_noWifiIcon03);
		mNoWifiIcon04 = mRootView.findViewById(R.id.disconnectPopup_noWifiIcon04);
		mNoWifiIcon05 = mRootView.findViewById(R.id.disconnectPopup_noWifiIcon05);
	}

	public boolean isAnimationShowing() {
		// Reports whether the icon loop is running, not whether the show or hide animator is in
		// progress.
		return mIsPlayAnimation;
	}
}
