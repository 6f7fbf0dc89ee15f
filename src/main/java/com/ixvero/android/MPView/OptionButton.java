/*
 * Builds one menu row: a horizontal strip with a square cell holding a centered icon, followed by
 * a single-line label. Taps anywhere on the row are reported through the notifySelected callback.
 * The constructor stores the sizes and values and then calls iniButtonContent. That method creates
 * the strip and calls iniOptionBt before iniLabelText, which puts the icon to the left of the
 * label. All sizes are fixed pixel values set once at construction.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvero.android.R;

/**
 * Button of Menu
 *
 */
public class OptionButton extends FrameLayout {
    /**
     * Run on each tap of the row when non-null; it is read at tap time, so the owner may assign it
     * after construction.
     */
    public Runnable notifySelected;

    public Context          mContext;
    /**
     * Position of this row among its siblings; owners read it to learn which row was tapped.
     */
    public int              index;
    public int              totalButton;
    private int             mHeightSpace;
    private int             mSizeIcon;
    private int             mHeightBtn;
    private int             mWidthText;
    private int             mWidthContent;
    private int             mIconValue;
    private String          mLabelValue;
    private LinearLayout    mBtnContent;

    /**
     *  @param context
     *  @param index        index of option button
     * @param totalButton   total option button
     * @param heightBtn     height of button
     * @param labelValue    text label
     * @param imgValue      icon resource
     * @param widthContent  width of button content
     */
    public OptionButton(Context context,int index, int totalButton, int heightBtn,String labelValue, int imgValue, int widthContent){
        super(context);
        mContext            = context;
        this.index         = index;
        this.totalButton   = totalButton;
        mHeightSpace       = (int)getResources().getDimension(R.dimen.dp10);
        mSizeIcon          = (int)getResources().getDimension(R.dimen.dp20);
        // size
        mWidthContent      = widthContent;
        // The icon cell is a square as wide as heightBtn, so the label gets the rest; e.g. content
        // 300 px and height 50 px leave 250 px for text.
        mWidthText         = mWidthContent -  heightBtn;
        mHeightBtn         = heightBtn;
        // value
        mLabelValue = labelValue;
        mIconValue  = imgValue;
        // process
        iniButtonContent();
        // event
        OnClickListener onclick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(notifySelected != null)notifySelected.run();
            }
        };
        // The listener sits on the whole FrameLayout, so a tap on the icon, on the label or on the
        // gap between them selects the row.
        this.setOnClickListener(onclick);
    }


    private void iniButtonContent(){
        mBtnContent = new LinearLayout(mContext);
        // The strip is sized explicitly to widthContent by heightBtn rather than wrapping its
        // children.
        LayoutParams paramsContent = new LayoutParams(mWidthContent,mHeightBtn);
        mBtnContent.setLayoutParams(paramsContent);
        mBtnContent.setOrientation(LinearLayout.HORIZONTAL);
        this.addView(mBtnContent);
        // process
        iniOptionBt();
        iniLabelText();
    }

    private void iniOptionBt(){
        FrameLayout div = new FrameLayout(mContext);
        // The cell is heightBtn on each side; the smaller mSizeIcon image inside is centered by
        // its gravity.
        LayoutParams paramsContent = new LayoutParams(mHeightBtn,mHeightBtn);
        div.setLayoutParams(paramsContent);
        mBtnContent.addView(div);
        // image
        ImageView imgView = new ImageView(mContext);
        LayoutParams params = new LayoutParams(mSizeIcon,mSizeIcon);
        params.gravity = Gravity.CENTER;
        imgView.setLayoutParams(params);
        imgView.setImageResource(mIconValue);
        div.addView(imgView);
    }

    private void iniLabelText(){
        TextView labelText = new TextView(mContext,null);
        labelText.setTypeface(Typefaces.Companion.get("sans-serif-light"));
        FrameLayout.LayoutParams  paramLabel = new FrameLayout.LayoutParams(mWidthText,mHeightBtn);
        labelText.setLayoutParams(paramLabel);
        labelText.setText(mLabelValue);
        // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX and not scaled
        // a second time.
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_16sp));
        labelText.setTextColor(getResources().getColor(R.color.white));
        labelText.setSingleLine();
        labelText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // Right padding of mHeightSpace keeps the text off the row's right edge; long labels stay
        // on one line and end in an ellipsis.
        labelText.setPadding(0,0,mHeightSpace,0);
        labelText.setMaxLines(1);
        labelText.setLines(1);
        labelText.setEllipsize(TextUtils.TruncateAt.END);
        mBtnContent.addView(labelText);
    }
}
