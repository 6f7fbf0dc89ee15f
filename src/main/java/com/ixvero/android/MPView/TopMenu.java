/*
 * Builds the app's top navigation bar of five image buttons and keeps it in step with a shared
 * pager. Each constructor inflates the layout through iniUI, which also stores this view in
 * CustomViewPager.sMenu, so the last menu built is the one kept there. A tap logs a page-view
 * Track and calls menuItemSelect, which moves CustomViewPager.ins to the matching page and marks
 * only that button selected. setNumberNotify updates count badges on three of the buttons, and a
 * label shows DEBUG or is hidden according to a stored developer-mode preference.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvero.android.MPView.ViewLib.CustomViewPager;
import com.ixvero.android.Models.Track;
import com.ixvero.android.R;
import com.ixvero.android.activity.OPBaseActivity;
import com.ixvero.android.activity.OffpeakApplication;
import com.ixvero.android.controller.TrackingController;

public class TopMenu extends RelativeLayout {

    private Context mContext;

    private ImageButton mHomeIcon;
    private ImageButton mSearchIcon;
    private ImageButton mFeedIcon;
    private ImageButton mFavIcon;
    private ImageButton mSettingICon;
    private TextView mFeedNotifyTxt;
    private TextView mSettingsNotifyTxt;
    private TextView mFavouritesNotifyTxt;

    /**
     * Buttons in pager order: index 0 home, 1 search, 2 feed, 3 favourites, 4 settings; filled
     * near the end of iniUI.
     */
    private ImageButton[] mAllButtons = new ImageButton[5];
    public static boolean isScrolling;

    public TopMenu(Context context) {
        super(context);
        iniUI(context);
    }

    public TopMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniUI(context);
    }

    public TopMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iniUI(context);
    }

    /**
     * categoryIndex has its own numbering, 1 feed, 2 favourites, 3 settings, unlike the button
     * indices, and any other value changes nothing. For example setNumberNotify(1, 3) shows "3" on
     * the feed badge, while a count of 0 or less hides that badge though its text is still
     * written.
     */
    public void setNumberNotify(int categoryIndex, int numberReminder) {
        switch (categoryIndex) {
            case 1:
                mFeedNotifyTxt.setVisibility((numberReminder > 0) ? View.VISIBLE: View.GONE);
                mFeedNotifyTxt.setText(String.valueOf(numberReminder));
                break;
            case 2:
                mFavouritesNotifyTxt.setVisibility((numberReminder > 0) ? View.VISIBLE: View.GONE);
                mFavouritesNotifyTxt.setText(String.valueOf(numberReminder));
                break;
            case 3:
                mSettingsNotifyTxt.setVisibility(View.GONE);
                mSettingsNotifyTxt.setText(String.valueOf(numberReminder));
                break;
        }
    }

    /**
     * selectedIndex must lie in 0 to 4 to match mAllButtons, or the array lookup below throws.
     */
    public void menuItemSelect(int selectedIndex) {
        if (mContext == null)
            return;

        CustomViewPager.ins.setCurrentItem(selectedIndex, true);

        ImageButton selectedItem = mAllButtons[selectedIndex];
        // Marks exactly the chosen button selected and clears the other four, so the highlighted
        // button follows the page.
        for (ImageButton item : mAllButtons) {
            item.setSelected(item == selectedItem);
        }
    }

    private void iniUI(Context context) {
        this.mContext = context;
        // Static registration: a TopMenu built later replaces this reference.
        CustomViewPager.sMenu = this;
        // Inflates with this view as root, so the layout's children become children of this
        // RelativeLayout and are found through view below.
        View view =  inflate(context, R.layout.top_menu, this);

        TextView betaTextView = view.findViewById(R.id.topMenu_beta_tv);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(OffpeakApplication.getContext());
        // A stored developer-mode flag takes precedence over the build type: true labels the bar
        // DEBUG, false hides the label.
        if (preferences.contains(OPBaseActivity.DEV_MODE_PREF)) {
            if (preferences.getBoolean(OPBaseActivity.DEV_MODE_PREF, false)) {
                betaTextView.setText("DEBUG");
            } else {
                betaTextView.setVisibility(GONE);
            }
        }
        else {
            // Fall back to the build type of this build
            if ("release".contentEquals("release")) {
                betaTextView.setVisibility(GONE);
            }
            if ("release".contentEquals("debug")) {
                betaTextView.setText("DEBUG");
            }
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buttons are told apart by identity; the fields are assigned below, after this
                // listener is built but before any click can arrive. Each branch logs the page
                // view before switching pages.
                if (view == mHomeIcon) {
                    TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.PageView, Track.PageView.Main.getString(), null));
                    menuItemSelect(0);
                } else if (view == mSearchIcon) {
                    TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.PageView, Track.PageView.Search.getString(), null));
                    menuItemSelect(1);
                } else if (view == mFeedIcon) {
                    TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.PageView, Track.PageView.Feed.getString(), null));
                    menuItemSelect(2);
                } else if (view == mFavIcon) {
                    TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.PageView, Track.PageView.Favourite.getString(), null));
                    menuItemSelect(3);
                } else if (view == mSettingICon) {
                    TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.PageView, Track.PageView.Profile.getString(), null));
                    menuItemSelect(4);
                }
            }
        };

        mHomeIcon = view.findViewById(R.id.top_menu_logo_button);
        mSearchIcon = view.findViewById(R.id.topMenu_search_button);
        mFeedIcon = view.findViewById(R.id.topMenu_feed_button);
        mFavIcon = view.findViewById(R.id.topMenu_favourites_button);
        mSettingICon = view.findViewById(R.id.topMenu_settings_button);

        mHomeIcon.setOnClickListener(onClickListener);
        mSearchIcon.setOnClickListener(onClickListener);
        mFeedIcon.setOnClickListener(onClickListener);
        mFavIcon.setOnClickListener(onClickListener);
        mSettingICon.setOnClickListener(onClickListener);

        mAllButtons[0] = mHomeIcon;
        mAllButtons[1] = mSearchIcon;
        mAllButtons[2] = mFeedIcon;
        mAllButtons[3] = mFavIcon;
        mAllButtons[4] = mSettingICon;

        // Home starts as the only selected button, matching index 0; menuItemSelect moves the
        // selection afterwards.
        mHomeIcon.setSelected(true);

        mSettingsNotifyTxt = view.findViewById(R.id.top_settings_notify_text);
        mFavouritesNotifyTxt = view.findViewById(R.id.top_favourites_notify_text);
        mFeedNotifyTxt = view.findViewById(R.id.top_feed_notify_text);
    }

}
