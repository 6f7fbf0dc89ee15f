/*
 * Builds a tab label in code: a hidden badge followed by single-line text, side by side and
 * centered vertically. setValue or setValueByString sets the text and the tab index, and setBadge
 * shows or fills the badge. active and deActive switch the text color and badge drawable between
 * the selected and unselected looks. Every constructor runs iniUI, so both children exist before
 * any setter is called.
 */
package com.ixvero.android.MPView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvero.android.R;
import com.ixvero.android.activity.OffpeakApplication;

public class TabItem extends LinearLayout {
    //region private stuff
    private TextView text;
    private RelativeLayout mBadgeBackground;
    private TextView mBadge;
    //endregion

    //region public stuff
    private int mTabIndex;

    /**
     * Returns the index from the last setValue or setValueByString call, or 0 if neither has run.
     */
    public int getTabIndex() {
        return mTabIndex;
    }

    /**
     * Same effect as setValue: stores the index and shows the text.
     */
    public void setValueByString(String value, int tabIndex) {
        this.mTabIndex = tabIndex;
        text.setText(value);
    }

    public void setValue(String value, int tabIndex) {
        this.mTabIndex = tabIndex;
        text.setText(value);
    }

    /**
     * Zero or a negative number hides the badge, and any positive number shows it. The text is set
     * either way, so 3 shows a badge reading 3.
     */
    public void setBadge(int badgeNumber) {
        mBadgeBackground.setVisibility(badgeNumber > 0 ? VISIBLE : GONE);
        mBadge.setText(String.valueOf(badgeNumber));
    }

    /**
     * Changes only the text; visibility stays as the int overload or the initial GONE left it.
     */
    public void setBadge(String badgeText) {
        mBadge.setText(badgeText);
    }

    /**
     * Selected look: dark text and the active badge drawable. deActive sets the grey text and the
     * inactive drawable.
     */
    public void active() {
        text.setTextColor(ContextCompat.getColor(getContext(), R.color.darkBlueGrey));
        mBadgeBackground.setBackground(ContextCompat.getDrawable(OffpeakApplication.getContext(), R.drawable.notification_badge_active));
    }

    public void deActive() {
        text.setTextColor(ContextCompat.getColor(getContext(), R.color.iconGrey));
        mBadgeBackground.setBackground(ContextCompat.getDrawable(OffpeakApplication.getContext(), R.drawable.notification_badge_inactive));
    }
    //endregion

    //region override java constructor
    public TabItem(Context context) {
        super(context);
        iniUI();
    }

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniUI();
    }

    public TabItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniUI();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TabItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        iniUI();
    }
    //endregion

    //region private function
    private void iniUI() {
        //region linear
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.TRANSPARENT);
        //endregion

        //region badge
        mBadgeBackground = new RelativeLayout(OffpeakApplication.getContext());
        // A fixed square badge, with a right margin that separates it from the text.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.dp18), (int) getResources().getDimension(R.dimen.dp18));
        layoutParams1.setMargins(0, 0, (int) getResources().getDimension(R.dimen.dp10), 0);

        RelativeLayout.LayoutParams badgeParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        badgeParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        mBadge = new TextView(getContext(), null);
        mBadge.setLayoutParams(badgeParam);
        // Loads the font from assets on each construction, and the label below loads it again for
        // itself.
        Typeface font2 = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");
        mBadge.setTypeface(font2);
        mBadge.setTextSize(11);
        mBadge.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        mBadge.setSingleLine();
        // Holds textview aligning VERTICAL_CENTER
        mBadgeBackground.setGravity(Gravity.CENTER_VERTICAL);
        // Uses the active drawable at first, so a tab shows the active badge look until deActive
        // runs.
        mBadgeBackground.setBackground(ContextCompat.getDrawable(OffpeakApplication.getContext(), R.drawable.notification_badge_active));
        // Drawn as the notification badge
        mBadgeBackground.addView(mBadge);
        // Hidden until setBadge receives a positive number.
        mBadgeBackground.setVisibility(GONE);
        addView(mBadgeBackground, layoutParams1);

        //endregion

        //region textview
        text = new TextView(getContext(), null);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");
        text.setTypeface(font);
        // Full height plus vertical text gravity keeps the text level with the badge.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(0, 0, 0, 0);
        text.setLayoutParams(layoutParams);
        text.setTextSize(14);
        // The starting steel color is neither the active nor the inactive one, so a tab keeps it
        // until active or deActive is called.
        text.setTextColor(ContextCompat.getColor(getContext(), R.color.steel));
        text.setSingleLine();
        text.setGravity(Gravity.CENTER_VERTICAL);
        addView(text);
        //endregion
    }
    //endregion

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
