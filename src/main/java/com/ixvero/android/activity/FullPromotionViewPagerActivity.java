package com.ixvero.android.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ixvero.android.Models.Gallery;
import com.ixvero.android.Models.Restaurant.Restaurant;

import java.util.ArrayList;

/**
 * Full-screen pager over a restaurant's promotions, opened from its detail screen. It works as
 * FullImageViewPagerActivity does, over the promotion images.
 */
public class FullPromotionViewPagerActivity extends FullImageViewPagerActivity {

    public static FullPromotionViewPagerActivity ins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ins = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (ins == this) ins = null;
        super.onDestroy();
    }

    /**
     * Any type but 1 sends the pages' taps here.
     */
    @Override
    protected int getPageType() {
        return 2;
    }

    @Override
    protected ArrayList<String> getImageUrls(@NonNull Restaurant restaurant) {
        ArrayList<String> urls = new ArrayList<>();
        if (restaurant.getPromotions() != null) {
            // thumbnailURL holds the large promotion image.
            for (Gallery promotion : restaurant.getPromotions())
                urls.add(promotion.thumbnailURL);
        }
        return urls;
    }
}
