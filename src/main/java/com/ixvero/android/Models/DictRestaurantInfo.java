/*
 * Holds four RestaurantInfo references, one in each of the fields en, vn, ms and th.
 */
package com.ixvero.android.Models;

import com.ixvero.android.Models.Restaurant.RestaurantInfo;

public class DictRestaurantInfo {
    public RestaurantInfo en;
    public RestaurantInfo vn;
    public RestaurantInfo ms;
    public RestaurantInfo th;
}
