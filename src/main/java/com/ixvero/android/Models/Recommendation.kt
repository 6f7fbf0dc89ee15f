/*
 * Groups recommended restaurants, cuisines and areas in three lists. The lists start empty, can be
 * passed in directly, or are filled from a JSON object.
 */
package com.ixvero.android.Models

import org.json.JSONObject
import java.io.Serializable

class Recommendation : Serializable {
    var restaurantList: ArrayList<RecommendationRestaurant>
    var cuisineList: ArrayList<Cuisine>
    var locationList: ArrayList<RecommendationArea>

    constructor() {
        restaurantList = arrayListOf()
        cuisineList = arrayListOf()
        locationList = arrayListOf()
    }

    /**
     * Calls this() first to create empty lists, then replaces them with the given references, so
     * the caller's lists are shared, not copied.
     */
    constructor(restaurantList: ArrayList<RecommendationRestaurant>, cuisineList: ArrayList<Cuisine>, locationList: ArrayList<RecommendationArea>) : this() {
        this.restaurantList = restaurantList
        this.cuisineList = cuisineList
        this.locationList = locationList
    }

    /**
     * All three arrays must be present, or getJSONArray throws before any item is added; each
     * element becomes one entry, in array order.
     */
    constructor(json: JSONObject) : this() {
        val restaurantArray = json.getJSONArray("restaurants")
        val cuisineArray = json.getJSONArray("cuisines")
        val locationArray = json.getJSONArray("locations")

        for (i in 0 until restaurantArray.length()) {
            restaurantList.add(RecommendationRestaurant(restaurantArray.getJSONObject(i)))
        }

        for (i in 0 until cuisineArray.length()) {
            cuisineList.add(Cuisine(cuisineArray.getJSONObject(i)))
        }

        for (i in 0 until locationArray.length()) {
            locationList.add(RecommendationArea(locationArray.getJSONObject(i)))
        }
    }
}
