/*
 * Shows a restaurant's image gallery. It reads a serialized `Restaurant` from the extras, hands it
 * to `GalleryRecycleView` and shows its name in the navigation bar. When the gallery runs its
 * `showListFullImg` task, the task logs a restaurant-image page view and opens
 * `FullImageViewPagerActivity` with the restaurant id and the gallery's current menu and URL
 * selection. On destroy it releases the gallery's Glide loads and clears Glide's memory cache.
 */
package com.ixvero.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.ixvero.android.MPView.GalleryRecycleView;
import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.Track;
import com.ixvero.android.R;
import com.ixvero.android.controller.TrackingController;

import java.util.TimerTask;

public class RestaurantDetailGalleryAct extends FragmentActivity {
    public final static String RESTAURANT= "RESTAURANT";
    private NavigationBar mNavigationBar;
    private GalleryRecycleView mGalleryPager;
    private Restaurant mRestaurant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewHelper.activitySelect = this;
        setContentView(R.layout.activity_restaurant_detail_gallery);
        // Runs before the extras are read, because `setRestaurant` below needs `mGalleryPager` to
        // be assigned.
        iniUI();

        Bundle bundle = getIntent().getExtras();
        // Without extras the gallery gets no restaurant, `mRestaurant` stays null and the title is
        // left unset.
        if (bundle != null) {
            mRestaurant = (Restaurant) bundle.getSerializable(RESTAURANT);
            mGalleryPager.setRestaurant(mRestaurant);
            mNavigationBar.setText(mRestaurant.getName());
        } else return;
    }

    @Override
    protected void onDestroy() {
        // Cleared before `super.onDestroy` while the gallery view is still attached.
        mGalleryPager.clearGlide();
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ViewHelper.activitySelect = this;
    }

    private void iniUI(){
        mNavigationBar = (NavigationBar) findViewById(R.id.resDetail_gallery_nv);
        mNavigationBar.setListener(new NavigationBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                finish();
            }
        });
        iniGalleryGrid();
    }

    private void iniGalleryGrid(){
        mGalleryPager = (GalleryRecycleView) findViewById(R.id.resDetail_gallery_grid);
        // Reads `mMenuSelect` and `mUrlSelect` from the gallery at run time, so they must hold the
        // tapped item before the task runs.
        mGalleryPager.showListFullImg = new TimerTask() {
            @Override
            public void run() {
                // The id is narrowed to `int` for the `Track` record, while the intent below
                // carries the uncast value.
                TrackingController.INSTANCE.addTracking(new Track(
                        (int) mRestaurant.getId(),
                        Track.Category.PageView,
                        Track.PageView.RestaurantImage.getString(), null));
                goListFullImgPage(mGalleryPager.mMenuSelect, mGalleryPager.mUrlSelect);
            }
        };
    }

    private void goListFullImgPage(String menu, String urlSelectFind) {
        Intent goFullImg = new Intent(this, FullImageViewPagerActivity.class);
        // The keys are plain string literals, so the receiving activity must read exactly these
        // names.
        goFullImg.putExtra("RESTAURANT_ID", mRestaurant.getId());
        goFullImg.putExtra("MENU", menu);
        goFullImg.putExtra("URL_SELECT", urlSelectFind);
        startActivity(goFullImg);
    }

}
