/*
 * Reads a recommended restaurant from JSON and works out two display values when it is built: a
 * localized dietary label and the distance to the user's location. The property initializers run
 * in declaration order before the init block, so lat, long and is_halal are already set when init
 * uses them. A missing key makes construction throw JSONException.
 */
package com.ixvero.android.Models

import com.google.android.gms.maps.model.LatLng
import com.ixvero.android.Models.Service.LocationClient
import com.ixvero.android.R
import com.ixvero.android.activity.OffpeakApplication
import org.json.JSONObject
import java.io.Serializable

class RecommendationRestaurant(jsonObject: JSONObject) : Serializable {
    val id: Int = jsonObject.getInt("id")
    var name: String = jsonObject.getString("name")
    var image: String = jsonObject.getString("image")
    var cuisine: String = jsonObject.getString("cuisineName")
    var dietaryIndicator: String = jsonObject.getString("is_halal")
    /**
     * Set in init from dietaryIndicator, not read from JSON.
     */
    var dietary: String
    var state: String = jsonObject.getString("stateName")
    var lat: Double = jsonObject.getDouble("lat")
    var long: Double = jsonObject.getDouble("lng")
    var distance: Double

    private fun getLatLng(): LatLng {
        return LatLng(this.lat, this.long)
    }

    init {
        this.dietary = getDietaryString()
        // Reads the shared LocationClient's user position once, at construction, so this distance
        // does not follow later moves of the user.
        this.distance = LocationClient.getDistance(getLatLng(), LocationClient.sharedInstance().userLatLng)
    }

    private fun getDietaryString() : String {
         // Dietary (HALAL, VEG, etc)
        val dietary = this.dietaryIndicator.lowercase()
        // The code is lowercased first, so "Y" and "y" both give the halal label; codes not listed
        // here, such as "x", give an empty string.
        return when(dietary) {
            "y" -> OffpeakApplication.getContext().getString(R.string.title_halal_177)
            "n" -> OffpeakApplication.getContext().getString(R.string.title_non_halal_178)
            "p" -> OffpeakApplication.getContext().getString(R.string.title_pork_free_179)
            "v" -> OffpeakApplication.getContext().getString(R.string.title_vegetarian_184)
            "nv" -> OffpeakApplication.getContext().getString(R.string.title_non_vegetarian_185)
            "fo" -> OffpeakApplication.getContext().getString(R.string.activity_full_image_food_61)
            "do" -> OffpeakApplication.getContext().getString(R.string.title_drink_236)
            "fd" -> OffpeakApplication.getContext().getString(R.string.title_food_and_drinks_235)
            else -> ""
        }
    }
}
