/*
 * Plain holder for a restaurant info row: ids, opening hours, about text and fine print.
 */
package com.ixvero.android.Models.Restaurant;

import android.support.annotation.NonNull;

public class RestaurantInfo {
    @NonNull
    public int id;
    @NonNull
    public int restaurant_id;
    public String opening_hour;
    public String about;
    public String fine_print;
}
