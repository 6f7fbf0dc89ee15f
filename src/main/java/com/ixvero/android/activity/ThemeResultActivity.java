/*
 * Shows a theme header built from intent extras (name, background image, description and
 * restaurant count) above a ListRestaurant filled by one network request. getRestaurants chooses
 * the request by whether THEME_ID is positive and puts the results, or an empty list on error,
 * into the list with the home filter. A CancelBookingControl panel lies over the list, and the
 * back button or the navigation bar closes it first when it is open. resetBooking reloads the list
 * after a cancellation.
 */
package com.ixvero.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvero.android.MPView.CancelBookingControl;
import com.ixvero.android.MPView.ListRestaurant;
import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.Filter;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.Service.NetworkingArrayListener;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.R;

import java.util.ArrayList;

/**
 * The restaurants of one special theme, opened from the home themes tab and from theme banners.
 * The theme comes in the THEME_* extras and the home filter in "filter".
 */
public class ThemeResultActivity extends OPBaseActivity {
    public static final String THEME_NAME = "THEME_NAME";
    public static final String THEME_DESCRIPTION = "THEME_DESCRIPTION";
    public static final String THEME_NUMBER = "THEME_NUMBER";
    public static final String THEME_BG = "THEME_BG";
    public static final String THEME_ID = "THEME_ID";
    /**
     * Key of the serialized Filter; a missing extra leaves mFilter null, and it is passed on as
     * null.
     */
    public static final String FILTER = "filter";

    private ListRestaurant mListRestaurant;
    private CancelBookingControl mCancelBookingPanel;

    /**
     * 0 when THEME_ID is absent, which makes getRestaurants ask by name instead.
     */
    private int mThemeId;
    private String mThemeName;
    private Filter mFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewHelper.activitySelect = this;
        setContentView(R.layout.activity_theme_result);

        Intent intent = getIntent();
        mThemeId = intent.getIntExtra(THEME_ID, 0);
        mThemeName = intent.getStringExtra(THEME_NAME);
        mFilter = (Filter) intent.getSerializableExtra(FILTER);

        iniUI(intent);
        getRestaurants();
        // The screen name includes the id; for example, theme 12 is tracked as "Theme-Result-12".
        ServiceHost.handleScreenTrackingAnalytics("Theme-Result-" + mThemeId);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ViewHelper.activitySelect = this;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open cancel-booking panel, and only a second press leaves the
        // screen.
        if (mCancelBookingPanel.getVisibility() == View.VISIBLE)
            hideCancelBookingPanel();
        else
            super.onBackPressed();
    }

    private void iniUI(Intent intent) {
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.theme_result_act_nv);
        // Without a name, the bar keeps the text from its layout.
        if (mThemeName != null)
            navigationBar.setText(mThemeName);
        navigationBar.setListener(new NavigationBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                // Sends the bar's back button through onBackPressed, so it also closes the panel
                // first.
                onBackPressed();
            }
        });

        ImageView themeImage = (ImageView) findViewById(R.id.theme_result_act_image);
        Glide.with(this).load(intent.getStringExtra(THEME_BG)).centerCrop().into(themeImage);

        TextView description = (TextView) findViewById(R.id.theme_result_act_description);
        description.setText(intent.getStringExtra(THEME_DESCRIPTION));

        TextView number = (TextView) findViewById(R.id.theme_result_act_number);
        // The count comes from the extra, not from the loaded list; for example, 5 shows "5 "
        // followed by the restaurant title string, and a missing extra shows 0.
        number.setText(intent.getIntExtra(THEME_NUMBER, 0) + " " + getString(R.string.title_restaurant));

        mListRestaurant = (ListRestaurant) findViewById(R.id.theme_result_act_restList);

        mCancelBookingPanel = (CancelBookingControl) findViewById(R.id.theme_result_act_cancelBookingPanel);
        mCancelBookingPanel.setTypeCancelBooking(CancelBookingControl.mMainActivityType);
    }

    /**
     * Asks by theme id with the filter; a theme without an id is asked for by name.
     */
    private void getRestaurants() {
        NetworkingArrayListener<Restaurant> listener = new NetworkingArrayListener<Restaurant>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Restaurant> restaurants) {
                // Skips updating the list when the reply comes after the user has left.
                if (isFinishing()) return;
                mListRestaurant.setRestaurants(restaurants, mFilter, true, true, null);
            }

            @Override
            public void onError(int code, String message) {
                if (isFinishing()) return;
                // The empty list shows the "no results" placeholder.
                mListRestaurant.setRestaurants(new ArrayList<Restaurant>(), mFilter, true, true, null);
            }
        };
        // An id of 0 or less means no id was given; the name-based request is sent without the
        // filter.
        if (mThemeId > 0)
            NetworkingClient.sharedInstance().getRestaurantsByThemeId(mThemeId, mFilter, listener);
        else
            NetworkingClient.sharedInstance().getRestaurantsForTheme(mThemeName, listener);
    }

    public void hideCancelBookingPanel() {
        mCancelBookingPanel.setVisibility(View.GONE);
        // Clears the panel's state after hiding it, ready for its next use.
        mCancelBookingPanel.resetUI();
    }

    /**
     * After a booking is cancelled its time slot is free again, so the list is asked for anew.
     */
    public void resetBooking() {
        getRestaurants();
    }
}
