/*
 * Builds a fixed-height title bar entirely in code: an accent-coloured strip across the top and,
 * in the space below it, a left button, a centred title and a right button. Each side has an icon
 * button and a text button in the same corner. showhideLeft and showhideRight make exactly one of
 * each pair visible, and the text buttons start hidden so the icons show by default. A click on
 * any of the five areas runs the matching public Runnable if one is set. All sizes come from
 * dimension resources and the app width, read when the control is created.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvero.android.R;

public class TitleControl extends FrameLayout {

    /**
     * Field initializers run in declaration order before the constructor body, so mContentH and
     * mTitleW can use the values declared above them.
     */
    private int mWitdhUI = ViewHelper.appWidth;
    private int mHeightUI = (int) getResources().getDimension(R.dimen.dp48);
    private int mMargin = (int) getResources().getDimension(R.dimen.dp10);
    private int mSizeIcon = (int) getResources().getDimension(R.dimen.dp18);

    private int mHeightLine = (int) getResources().getDimension(R.dimen.dp5);
    /**
     * Height of the area below the top strip. Every button and the title use it with bottom
     * gravity, so they sit under the strip without covering it.
     */
    private int mContentH = mHeightUI - mHeightLine;

    private FrameLayout mLineTopBar;
    private FrameLayout mLeftIconBtn;
    private FrameLayout mLeftTextBtn;
    private FrameLayout mRightIconBtn;
    private FrameLayout mRightTextBtn;

    /**
     * Optional click handlers; a null handler makes that tap do nothing. They are read at click
     * time, so they can be assigned after construction.
     */
    public Runnable onClickIcLeft;
    public Runnable onClickTextLeft;
    public Runnable onClickTextCenter;
    public Runnable onClickIcRight;
    public Runnable onClickTextRight;

    private ImageView mLeftIc;
    private TextView mTextLeftTxt;
    private TextView mTitleTxt;
    private ImageView mRightIc;
    private TextView mTextRightTxt;

    /**
     * Leaves one square slot of mHeightUI on each side; for example, a 1080-pixel width and a
     * 144-pixel bar give a 792-pixel title.
     */
    private int mTitleW = mWitdhUI - mHeightUI * 2;

    public TitleControl(Context context) {
        super(context);

        // Children are added in call order, and FrameLayout draws later children on top and offers
        // touches to them first, so the title lies above the left buttons and below the right ones
        // where they overlap.
        iniLineTopBar();
        iniIconLeft();
        iniTextLeft();
        iniTextCenter();
        iniIconRight();
        iniTextRight();
    }

    public int getHeightTitle() {
        return mHeightUI;
    }

    /**
     * True shows the left icon button and hides the text button; false does the opposite.
     */
    public void showhideLeft(boolean isShowIcon) {
        if (isShowIcon) {
            mLeftIconBtn.setVisibility(VISIBLE);
            mLeftTextBtn.setVisibility(GONE);
        } else {
            mLeftIconBtn.setVisibility(GONE);
            mLeftTextBtn.setVisibility(VISIBLE);
        }
    }

    /**
     * Hides both left controls, leaving that corner empty.
     */
    public void hideAllLeft() {
        mLeftIconBtn.setVisibility(GONE);
        mLeftTextBtn.setVisibility(GONE);
    }

    public void showhideRight(boolean isShowIcon) {
        if (isShowIcon) {
            mRightIconBtn.setVisibility(VISIBLE);
            mRightTextBtn.setVisibility(GONE);
        } else {
            mRightIconBtn.setVisibility(GONE);
            mRightTextBtn.setVisibility(VISIBLE);
        }
    }

    public void hideAllRight() {
        mRightIconBtn.setVisibility(GONE);
        mRightTextBtn.setVisibility(GONE);
    }

    public void setIconLeft(int resid) {
        mLeftIc.setImageResource(resid);
    }

    /**
     * If keepColor is true, the current colour is kept. Otherwise a non-empty color string is
     * parsed with Color.parseColor, which throws IllegalArgumentException on an unknown value, and
     * an empty one falls back to the resource defaultColorId. color must be non-null when
     * keepColor is false. The text is always set.
     */
    public void setTextLeft(String text, String color, int defaultColorId, boolean keepColor) {
        if (!keepColor) {
            if (!color.equals("")) {
                mTextLeftTxt.setTextColor(Color.parseColor(color));
            } else {
                mTextLeftTxt.setTextColor(ContextCompat.getColor(getContext(), defaultColorId));
            }
        }
        mTextLeftTxt.setText(text);
    }

    public void setIconRight(int resid) {
        mRightIc.setImageResource(resid);
    }

    /**
     * Applies setTextLeft's colour rules to the right-hand text.
     */
    public void setTextRight(String text, String color, int defaultColorId, boolean keepColor) {
        if (!keepColor) {
            if (!color.equals("")) {
                mTextRightTxt.setTextColor(Color.parseColor(color));
            } else {
                mTextRightTxt.setTextColor(ContextCompat.getColor(getContext(), defaultColorId));
            }
        }
        mTextRightTxt.setText(text);
    }

    /**
     * Applies the same colour rules to the centred title.
     */
    public void setTextCenter(String text, String color, int defaultColorId, boolean keepColor) {
        if (!keepColor) {
            if (!color.equals("")) {
                mTitleTxt.setTextColor(Color.parseColor(color));
            } else {
                mTitleTxt.setTextColor(ContextCompat.getColor(getContext(), defaultColorId));
            }
        }
        mTitleTxt.setText(text);
    }

    private void iniLineTopBar() {
        mLineTopBar = new FrameLayout(getContext());
        // Full width and mHeightLine tall; with no gravity set it sits at the top-left of the bar.
        LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT, mHeightLine);
        mLineTopBar.setLayoutParams(layoutParam);
        mLineTopBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        addView(mLineTopBar);
    }

    private void iniIconLeft() {
        mLeftIconBtn = new FrameLayout(getContext());
        // Tap area as wide as the bar's full height and as tall as the content area, with the icon
        // centred inside at mSizeIcon.
        LayoutParams layoutParam = new LayoutParams(mHeightUI, mContentH);
        layoutParam.gravity = Gravity.BOTTOM;
        mLeftIconBtn.setLayoutParams(layoutParam);
        addView(mLeftIconBtn);

        mLeftIc = new ImageView(getContext());
        LayoutParams layoutParam2 = new LayoutParams(mSizeIcon, mSizeIcon);
        layoutParam2.gravity = Gravity.CENTER;
        mLeftIc.setLayoutParams(layoutParam2);
        // Draws the icon with software rendering instead of a hardware layer.
        mLeftIc.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mLeftIconBtn.addView(mLeftIc);

        mLeftIconBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickIcLeft != null) {
                    onClickIcLeft.run();
                }
            }
        });
    }

    private void iniTextLeft() {
        mLeftTextBtn = new FrameLayout(getContext());
        // Wraps its width so the button grows with the label; the label is kept to one line and
        // ellipsized at the end.
        LayoutParams layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, mContentH);
        layoutParam.gravity = Gravity.BOTTOM;
        mLeftTextBtn.setLayoutParams(layoutParam);
        // Starts hidden so the icon is the visible left control until showhideLeft(false) is
        // called.
        mLeftTextBtn.setVisibility(GONE);
        addView(mLeftTextBtn);

        mTextLeftTxt = new TextView(getContext(), null);
        mTextLeftTxt.setTypeface(Typefaces.Companion.get("sans-serif-medium"));
        LayoutParams layoutParam2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mTextLeftTxt.setLayoutParams(layoutParam2);
        mTextLeftTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.slateGrey));
        mTextLeftTxt.setTextSize(14f);
        mTextLeftTxt.setGravity(Gravity.CENTER);
        // Left padding keeps the label off the screen edge; the right-hand label pads on its right
        // instead.
        mTextLeftTxt.setPadding(mMargin, 0, 0, 0);
        mTextLeftTxt.setSingleLine();
        mTextLeftTxt.setMaxLines(1);
        mTextLeftTxt.setLines(1);
        mTextLeftTxt.setEllipsize(TextUtils.TruncateAt.END);
        mLeftTextBtn.addView(mTextLeftTxt);

        mLeftTextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickTextLeft != null) {
                    onClickTextLeft.run();
                }
            }
        });
    }

    private void iniTextCenter() {
        mTitleTxt = new TextView(getContext(), null);
        mTitleTxt.setTypeface(Typefaces.Companion.get("sans-serif-medium"));
        LayoutParams layoutParam2 = new LayoutParams(mTitleW, mContentH);
        layoutParam2.gravity = Gravity.BOTTOM;
        // Offset by one bar height so the title starts after the left icon slot and, with mTitleW,
        // ends where the right slot begins, keeping it centred.
        layoutParam2.leftMargin = mHeightUI;
        mTitleTxt.setLayoutParams(layoutParam2);
        mTitleTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.slateGrey));
        mTitleTxt.setTextSize(15f);
        mTitleTxt.setGravity(Gravity.CENTER);
        mTitleTxt.setSingleLine();
        mTitleTxt.setMaxLines(1);
        mTitleTxt.setLines(1);
        mTitleTxt.setEllipsize(TextUtils.TruncateAt.END);
        addView(mTitleTxt);

        mTitleTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickTextCenter != null) {
                    onClickTextCenter.run();
                }
            }
        });
    }

    private void iniIconRight() {
        mRightIconBtn = new FrameLayout(getContext());
        LayoutParams layoutParam = new LayoutParams(mHeightUI, mContentH);
        // BOTTOM|RIGHT puts it in the lower-right corner, mirroring the left icon button.
        layoutParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mRightIconBtn.setLayoutParams(layoutParam);
        addView(mRightIconBtn);

        mRightIc = new ImageView(getContext());
        LayoutParams layoutParam2 = new LayoutParams(mSizeIcon, mSizeIcon);
        layoutParam2.gravity = Gravity.CENTER;
        mRightIc.setLayoutParams(layoutParam2);
        mRightIc.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        mRightIconBtn.addView(mRightIc);

        mRightIconBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickIcRight != null) {
                    onClickIcRight.run();
                }
            }
        });
    }

    private void iniTextRight() {
        mRightTextBtn = new FrameLayout(getContext());
        LayoutParams layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, mContentH);
        layoutParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        mRightTextBtn.setLayoutParams(layoutParam);
        // Hidden until showhideRight(false) swaps it in for the right icon.
        mRightTextBtn.setVisibility(GONE);
        addView(mRightTextBtn);

        mTextRightTxt = new TextView(getContext(), null);
        mTextRightTxt.setTypeface(Typefaces.Companion.get("sans-serif-medium"));
        LayoutParams layoutParam2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mTextRightTxt.setLayoutParams(layoutParam2);
        mTextRightTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.slateGrey));
        mTextRightTxt.setTextSize(14f);
        mTextRightTxt.setGravity(Gravity.CENTER);
        mTextRightTxt.setPadding(0, 0, mMargin, 0);
        mTextRightTxt.setSingleLine();
        mTextRightTxt.setMaxLines(1);
        mTextRightTxt.setLines(1);
        mTextRightTxt.setEllipsize(TextUtils.TruncateAt.END);
        mRightTextBtn.addView(mTextRightTxt);

        mRightTextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClickTextRight != null) {
                    onClickTextRight.run();
                }
            }
        });
    }
}
