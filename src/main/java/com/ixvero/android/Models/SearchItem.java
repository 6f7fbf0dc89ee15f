/*
 * Describes one search result with restaurant, location, cuisine and offer fields, and exposes it
 * as an IContentItem.
 */
package com.ixvero.android.Models;

import com.ixvero.android.IPresenter.IContentItem;

public class SearchItem implements IContentItem {
    public int restaurantId;
    public String restaurantName;
    public String imageThumbUrl;
    public double latitude;
    public double longitude;
    public String address;
    public String countryCode;
    public String state = "";
    public String title;
    public double distance;
    /**
     * Starts at -1 until a count is assigned.
     */
    public int countResult = -1;
    public String CuisineName = "";
    public String CategoryName = "";
    public int best_offer = 0;
    /**
     * Private flag, read and written only through getIsState and setIsState.
     */
    private boolean isState = false;


    @Override
    public String getName() {
        // IContentItem's name and id come from the restaurant name and restaurant id.
        return restaurantName;
    }

    @Override
    public int getItemId() {
        return restaurantId;
    }

    @Override
    public boolean haveChild() {
        // Always false: a search item never has child items.
        return false;
    }

    public void setIsState(boolean isState) {
        this.isState = isState;
    }

    public boolean getIsState() {
        return isState;
    }
}
