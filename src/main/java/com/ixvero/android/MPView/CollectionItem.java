/*
 * Builds, in code, a card for one Theme: a rounded image sized from the app width, with a centred
 * column of title, description, a short divider and a pinned count drawn over it. iniUI creates
 * all child views once from the constructors. setData can then be called, also again on the same
 * instance, to load the image through Glide and fill the texts. The image size is fixed at
 * construction, so it follows the app width at that moment.
 */
package com.ixvero.android.MPView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvero.android.MPView.ViewLib.ImgTransform;
import com.ixvero.android.Models.Theme;
import com.ixvero.android.R;

public class CollectionItem extends FrameLayout {

    private Context mContext;
    private Theme mThemeObj;
    private ImageView mImage;
    private TextView mTitleTxt, mDescriptionTxt, mNumberTxt;
    /**
     * Image size in pixels, computed once in iniUI and also used as the Glide target size before
     * Lollipop.
     */
    private int mWidthImg, mHeightImg;

    public CollectionItem(Context context) {
        super(context);
        iniUI(context);
    }

    public CollectionItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniUI(context);
    }

    public CollectionItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniUI(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CollectionItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        iniUI(context);
    }

    public Theme getThemeObj() {
        return mThemeObj;
    }

    public void setData(Theme themeObj) {

        mThemeObj = themeObj;

        // Rounded corners: bitmap transform before Lollipop, outline clipping afterwards
        if(Build.VERSION.SDK_INT < 21){
            // The corner radius is dp6, the same as the image margins, and the requested height is
            // shortened by that radius.
            int radius = (int) getResources().getDimension(R.dimen.dp6);
            Glide.with(mContext).load(themeObj.Img)
                    .override(mWidthImg, mHeightImg - radius)
                    .transform(new ImgTransform(getContext(), radius, radius, radius, radius))
                    .into(mImage);
        }else{
            mImage.setBackground(getContext().getDrawable(R.drawable.rect_round));
            mImage.setClipToOutline(true);
            // From Lollipop on, the view clips to the outline of its rounded background, so Glide
            // only needs to centre-crop.
            Glide.with(mContext).load(themeObj.Img).centerCrop().into(mImage);
        }

        mTitleTxt.setText(themeObj.Name);

        // The description is skipped when it is absent or holds the text "null"; setText is then
        // not called, so the view keeps whatever it showed before.
        if(themeObj.Decription != null && !themeObj.Decription.equals("null"))
            mDescriptionTxt.setText(themeObj.Decription);

        // String.valueOf is needed because setText(int) would treat the count as a string resource
        // id.
        mNumberTxt.setText(String.valueOf(themeObj.Count));
    }

    private void iniUI(Context context) {

        mContext = context;

        int dp6 = (int) getResources().getDimension(R.dimen.dp6);
        int dp16 = (int) getResources().getDimension(R.dimen.dp16);
        int dp4 = (int) getResources().getDimension(R.dimen.dp4);
        int dp10 = (int) getResources().getDimension(R.dimen.dp10);

        // The card spans the app width minus dp12, so with dp6 margins on both sides it sits
        // centred.
        mWidthImg = ViewHelper.getAppWidth() - (int) getResources().getDimension(R.dimen.dp12);
        // Height keeps the 363:155 design ratio in integer maths. For example, at 3 px per dp and
        // a 1080 px app width, the width is 1044 and the height is 1044 × 465 / 1089 = 445 after
        // truncation.
        mHeightImg = (mWidthImg * (int) getResources().getDimension(R.dimen.dp155))/(int) getResources().getDimension(R.dimen.dp363);

        mImage = new ImageView(mContext);
        LayoutParams imageParams = new LayoutParams(mWidthImg, mHeightImg);
        imageParams.setMargins(dp6, dp6, dp6, 0);
        mImage.setLayoutParams(imageParams);

        addView(mImage);

        LinearLayout mValueContent = new LinearLayout(mContext);
        // The text column has the image's height and is added after it, so it is drawn on top, and
        // its centred gravity places the texts in the middle of the image.
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeightImg);
        mValueContent.setLayoutParams(contentParams);
        mValueContent.setGravity(Gravity.CENTER);
        mValueContent.setOrientation(LinearLayout.VERTICAL);
        addView(mValueContent);

        mTitleTxt = new TextView(mContext, null);
        Typeface medium = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
        mTitleTxt.setTypeface(medium);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mTitleTxt.setLayoutParams(titleParams);
        mTitleTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_16sp));
        mTitleTxt.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        mTitleTxt.setGravity(Gravity.CENTER);
        mTitleTxt.setSingleLine(false);
        // The title wraps to at most two lines, and the description below to three, each ending in
        // an ellipsis when longer.
        mTitleTxt.setMaxLines(2);
        mTitleTxt.setEllipsize(TextUtils.TruncateAt.END);
        mTitleTxt.setPadding(dp16,0,dp16,0);
        mValueContent.addView(mTitleTxt);

        mDescriptionTxt = new TextView(mContext, null);
        Typeface light = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");
        mDescriptionTxt.setTypeface(light);
        LayoutParams descParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mDescriptionTxt.setLayoutParams(descParams);
        mDescriptionTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_12sp));
        mDescriptionTxt.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        mDescriptionTxt.setGravity(Gravity.CENTER);
        mDescriptionTxt.setSingleLine(false);
        mDescriptionTxt.setMaxLines(3);
        mDescriptionTxt.setEllipsize(TextUtils.TruncateAt.END);
        mDescriptionTxt.setPadding(dp16, dp4,dp16,dp6);
        mValueContent.addView(mDescriptionTxt);

        FrameLayout lineLayout = new FrameLayout(mContext);
        LayoutParams lineParams = new LayoutParams((int)getResources().getDimension(R.dimen.dp50), (int)getResources().getDimension(R.dimen.dp1));
        lineLayout.setLayoutParams(lineParams);
        // The colour string is "#", then the op_55 string, then FFFFFF. Color.parseColor reads
        // this as #AARRGGBB, white with op_55 as alpha, so op_55 must be two hex digits.
        lineLayout.setBackgroundColor(Color.parseColor("#" + getResources().getString(R.string.op_55)+"FFFFFF"));
        mValueContent.addView(lineLayout);

        LinearLayout countLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        countParams.topMargin = dp4;
        countLayout.setLayoutParams(countParams);
        countLayout.setGravity(Gravity.CENTER);
        countLayout.setOrientation(LinearLayout.HORIZONTAL);
        mValueContent.addView(countLayout);

        ImageView iconCount = new ImageView(mContext);
        iconCount.setLayoutParams(new LayoutParams(dp10, dp10));
        iconCount.setImageResource(R.drawable.ic_theme_ghim);
        countLayout.addView(iconCount);

        mNumberTxt = new TextView(mContext, null);
        Typeface regular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        mNumberTxt.setTypeface(regular);
        LayoutParams numberParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mNumberTxt.setLayoutParams(numberParams);
        mNumberTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_12sp));
        mNumberTxt.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        mNumberTxt.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        mNumberTxt.setSingleLine(true);
        mNumberTxt.setMaxLines(1);
        mNumberTxt.setEllipsize(TextUtils.TruncateAt.END);
        // Left padding of dp6 separates the count from the pin icon before it.
        mNumberTxt.setPadding(dp6,0,0,0);
        countLayout.addView(mNumberTxt);
    }
}
