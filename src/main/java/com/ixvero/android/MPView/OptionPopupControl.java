/*
 * Shows a bottom panel of menu options over a tinted backdrop that can also carry a blurred
 * snapshot. The constructor adds the backdrop (mBlurDiv) first and the panel (mContent) second, so
 * the panel draws on top. The panel starts below the bottom edge, held there by a negative bottom
 * margin. showOption animates that margin up to zero; hideOption animates it back, then clears the
 * blur and runs notifyHideControl. Each OptionButton writes its index to indexOptionSelected
 * before notifyOptionSelected runs. hideButton and showButton keep mIndexHideButtonList matched to
 * button visibility, so showOption sizes the panel for visible rows only.
 */
package com.ixvero.android.MPView;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvero.android.R;

import java.util.ArrayList;

/**
 * control show option
 *
 */
public class OptionPopupControl extends FrameLayout {
    /**
     * Set to the tapped button's index just before notifyOptionSelected runs, so that callback
     * reads the choice from here.
     */
    public  int         indexOptionSelected;
    public  Runnable    notifyOptionSelected;
    public  Runnable    notifyHideControl;

    private Context                             mContext;
    private FrameLayout                         mBlurDiv;
    private ArrayList<OptionButton>             mOptionBtList;
    /**
     * Indexes of buttons currently GONE; hideButton returns early on a repeat, so no index appears
     * twice.
     */
    private ArrayList<Integer>                  mIndexHideButtonList;
    private ArrayList<String>                   mLabelOptionList;
    private ArrayList<Integer>                  mIconOptionList;
    private LinearLayout                        mContent;
    private LinearLayout                        mOptionContent;
    private int                                 mWidthControl;
    private int                                 mHeightControl;
    private int                                 mHeightOption;
    private int                                 mWidthOptContent;
    private int                                 mNumberOption;
    private int                                 mHeightButton;
    private int                                 mMargin;
    private int                                 mWidthColRight;
    private int                                 mWidthContent;
    private int                                 mDuration;
    private int                                 mHeightSpace;

    private boolean                             mIsShowOption;

    public OptionPopupControl(Context context,int widthControl,int heightControl, ArrayList<String> labelOptionList, ArrayList<Integer> iconOptionList){
        super(context);
        // create UI
        mContext            = context;
        mWidthControl       = widthControl;
        mHeightControl      = heightControl;

        mLabelOptionList    = labelOptionList;
        // The row count comes from the icon list, and labels are read at the same indexes, so the
        // label list needs at least as many entries.
        mNumberOption       = iconOptionList.size();
        mIconOptionList     = iconOptionList;
        mDuration           = 300;
        mMargin             = (int)getResources().getDimension(R.dimen.dp10);
        mHeightButton       = (int)getResources().getDimension(R.dimen.dp50);
        mHeightSpace        = mMargin * 2;
        mWidthColRight      = (int)getResources().getDimension(R.dimen.dp32);
        mWidthOptContent    = mWidthControl - mWidthColRight;
        // Two spacers, one margin per row and one button per row; e.g. margin 10 px, button 50 px
        // and 3 options give 2*20 + 3*10 + 3*50 = 220 px. Here it only sets how far below the
        // bottom edge the panel starts.
        mHeightOption       = mHeightSpace * 2 + mMargin * mNumberOption + mHeightButton * mNumberOption;
        mWidthContent       = mWidthControl - mWidthColRight;
        mOptionBtList       = new ArrayList<>();
        mIndexHideButtonList = new ArrayList<>();
        // process
        iniBlurDiv();
        iniOptionContent();
    }

    public void updateListOption(ArrayList<String> labelOptionList, ArrayList<Integer> iconOptionList){
        mIconOptionList     = iconOptionList;

        mLabelOptionList    = labelOptionList;
        mNumberOption       = mLabelOptionList.size();
        // No per-row margin is counted here; showOption recomputes the height from visible rows
        // before animating in any case.
        mHeightOption       = mHeightSpace * 2 + mHeightButton * mNumberOption;
        mOptionBtList       = new ArrayList<>();
        mIndexHideButtonList = new ArrayList<>();
        // process
        removeView(mContent);
        mContent = null;
        iniOptionContent();
    }

    public void resetBlur(){
        // Clearing the background also removes the tint set in iniBlurDiv, because setBlur and the
        // tint both occupy the same background slot.
        if(android.os.Build.VERSION.SDK_INT >= 18) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                mBlurDiv.setBackground(null);
            }
        }
    }

    /**
     * Snapshots view v and shrinks it to a quarter of the app width and height, so the blur runs
     * on one sixteenth of the pixels. It then blurs with radius 25 and sets the result as the
     * backdrop's background, replacing the tint. Below API 18 it returns at once and only the tint
     * shows.
     */
    public void setBlur(View v) {
        if(android.os.Build.VERSION.SDK_INT < 18){
            return;
        }
        // get bmp
        Bitmap bmpOriginal = ViewHelper.getBitmapInView(v);
        bmpOriginal = Bitmap.createScaledBitmap(bmpOriginal, ViewHelper.appWidth / 4, ViewHelper.appHeight / 4, true);
        // get bmp blur
        Bitmap bmpBlur;
        float radius = 25;
        int sdk = android.os.Build.VERSION.SDK_INT;
        if(sdk < 18){
            bmpBlur = BoxBlur.blur(25, bmpOriginal, mContext);
        }
        else {
            bmpBlur = BoxBlur.blurBitmap(bmpOriginal, mContext,radius);
        }
        // set background
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
            mBlurDiv.setBackground(new BitmapDrawable(mContext.getResources(), bmpBlur));
        }
    }

    public void showOption(){
        mIsShowOption = true;
        // calculate height options
        int numbersShow = mNumberOption - mIndexHideButtonList.size();
        mHeightOption = mHeightSpace * 2 + mHeightButton * numbersShow;
        // start animation
        ValueAnimator valueAnimator = ValueAnimator.ofInt(mHeightOption,0);
        valueAnimator.setDuration(mDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ============= animation
                int value = (int)animation.getAnimatedValue();
                // resize
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidthControl,mHeightOption);
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = -value;
                mContent.setLayoutParams(params);
            }
        });
        valueAnimator.start();
    }

    public void hideOption(){
        // If the panel was never shown, nothing animates and notifyHideControl does not run.
        if(!mIsShowOption)return;
        // Reverse of showOption: the margin goes from 0 to minus mHeightOption, the height stored
        // by the last showOption.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0,mHeightOption);
        valueAnimator.setDuration(mDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ============= animation
                int value = (int)animation.getAnimatedValue();
                // resize
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mWidthControl,mHeightOption);
                params.gravity = Gravity.BOTTOM;
                params.bottomMargin = -value;
                mContent.setLayoutParams(params);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag, the blur reset and the callback all wait until the panel is fully
                // below the edge.
                mIsShowOption = false;
                resetBlur();
                if(notifyHideControl != null)notifyHideControl.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * hide option button, so total option button is decrease
     *
     * @param index (0,1,..)
     */
    public void hideButton(int index){
        // validate index is in list hide
        for(int i = 0, size = mIndexHideButtonList.size(); i < size; i++){
            // The stored Integer is unboxed, so values are compared rather than object identity.
            if(mIndexHideButtonList.get(i) == index)return;
        }
        // add to list
        mIndexHideButtonList.add(index);
        // hide button
        mOptionBtList.get(index).setVisibility(GONE);
    }

    public void showButton(int index){
        // With nothing hidden there is nothing to restore, and the button is left untouched.
        if(mIndexHideButtonList.size() == 0)return;
        // remove out of hidden list
        for(int i = 0, size = mIndexHideButtonList.size(); i < size; i++){
            if(mIndexHideButtonList.get(i) == index){
                // Because i is an int, this removes by position, not by value; the break is needed
                // because the list has just shrunk under the loop bounds.
                mIndexHideButtonList.remove(i);
                break;
            }
        }
        // show buton
        mOptionBtList.get(index).setVisibility(VISIBLE);
    }

    private void iniBlurDiv(){
        mBlurDiv = new FrameLayout(mContext);
        LayoutParams paramsBlur = new LayoutParams(mWidthControl, mHeightControl);
        paramsBlur.gravity = Gravity.BOTTOM;
        mBlurDiv.setLayoutParams(paramsBlur);
        // A resource string supplies the alpha digits ahead of a black RGB, giving the #AARRGGBB
        // form that parseColor accepts.
        String colorWhiteTransparent = "#" + getResources().getString(R.string.op_80) + "000000";
        mBlurDiv.setBackgroundColor(Color.parseColor(colorWhiteTransparent));
        this.addView(mBlurDiv);
        // event
        OnClickListener onclick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the backdrop outside the panel closes it.
                hideOption();
            }
        };
        mBlurDiv.setOnClickListener(onclick);
    }

    private void iniOptionContent(){
        mContent = new LinearLayout(mContext);
        LayoutParams params = new LayoutParams(mWidthControl,LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        // Starts hidden: a negative bottom margin equal to the panel height keeps it below the
        // parent's bottom edge until showOption.
        params.bottomMargin = -mHeightOption;
        mContent.setLayoutParams(params);
        mContent.setBackgroundColor(ContextCompat.getColor(mContext,R.color.navigationBarColor));
        mContent.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(mContent);
        // -- option content
        mOptionContent = new LinearLayout(mContext);
        // The options column gets the control width minus the right column that holds the close
        // icon.
        LayoutParams paramsOpt = new LayoutParams(mWidthOptContent,LayoutParams.WRAP_CONTENT);
        mOptionContent.setLayoutParams(paramsOpt);
        mOptionContent.setBackgroundColor(ContextCompat.getColor(mContext,R.color.navigationBarColor));
        mOptionContent.setOrientation(LinearLayout.VERTICAL);
        mContent.addView(mOptionContent);
        // space
        iniSpaceDiv(mHeightSpace);
        // options
        for(int i = 0; i < mNumberOption; i++){
            // Each button is as wide as mWidthContent, which equals mWidthOptContent, so the rows
            // fill the column.
            final OptionButton button01  = new OptionButton(mContext,i, mNumberOption, mHeightButton, mLabelOptionList.get(i),mIconOptionList.get(i), mWidthContent);
            button01.notifySelected = new Runnable() {
                @Override
                public void run() {
                    // button01 is final so the Runnable can read its index when the tap happens.
                    indexOptionSelected = button01.index;
                    if(notifyOptionSelected != null)notifyOptionSelected.run();
                }
            };
            mOptionContent.addView(button01);
            mOptionBtList.add(button01);
        }
        // space
        iniSpaceDiv(mHeightSpace);
        // X button
        FrameLayout colRight = new FrameLayout(mContext);
        FrameLayout.LayoutParams paramsCol = new FrameLayout.LayoutParams(mWidthColRight,mWidthColRight);
        colRight.setLayoutParams(paramsCol);
        mContent.addView(colRight);
        // The close icon is half the column width and is pushed down by its own width; e.g. a 32
        // px column gives a 16 px icon 16 px from the top.
        int pSize = mWidthColRight/2;
        ImageView xBt = new ImageView(mContext);
        LayoutParams paramsBt = new LayoutParams(pSize,pSize);
        paramsBt.topMargin = paramsBt.width;
        xBt.setLayoutParams(paramsBt);
        xBt.setImageResource(R.drawable.ic_x);
        colRight.addView(xBt);
        // event
        OnClickListener onclickClose = new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideOption();
            }
        };
        // The listener is on the whole square column, not just the icon, so the touch area is
        // larger than the image.
        colRight.setOnClickListener(onclickClose);
    }

    private void iniSpaceDiv(int heightSpace){
        FrameLayout straight = new FrameLayout(mContext);
        // An empty frame as spacer. One goes above the rows and one below, which is why the height
        // formulas count mHeightSpace twice.
        LayoutParams paramsOpt = new LayoutParams(LayoutParams.MATCH_PARENT, heightSpace);
        straight.setLayoutParams(paramsOpt);
        mOptionContent.addView(straight);
    }
}
