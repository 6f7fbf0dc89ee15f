/*
 * Hosts a restaurant list under a navigation bar whose title comes from the `TITLE` extra. The
 * back button finishes the screen, and the list view is only looked up here.
 */
package com.ixvero.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixvero.android.MPView.ListRestaurant;
import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.R;

public class RestaurantFilterActivity extends AppCompatActivity {
    public static final String TITLE = "TITLE";
    private ListRestaurant mListRestaurant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared static `activitySelect` is read elsewhere, for example to finish the screen
        // or as an intent context, so it is reset on create and restart.
        ViewHelper.activitySelect = this;
        setContentView(R.layout.activity_restaurant_filter);
        iniUI();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ViewHelper.activitySelect = this;
    }

    private void iniUI(){
        mListRestaurant = (ListRestaurant) findViewById(R.id.restFilter_act_restList);

        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.restFilter_act_nv);
        Intent intent = getIntent();
        // `getStringExtra` returns null when `TITLE` is absent, so the bar then receives null
        // text.
        navigationBar.setText(intent.getStringExtra(TITLE));
        navigationBar.setListener(new NavigationBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                finish();
            }
        });
    }
}
