package com.ixvero.android.Models

import org.json.JSONObject
import java.io.Serializable

/**
 * An area the server recommends for a search, shown with its picture and opened on the map.
 * Read with the same keys as RecommendationRestaurant; every key is required.
 */
class RecommendationArea(jsonObject: JSONObject) : Serializable {
    val id: Int = jsonObject.getInt("id")
    var name: String = jsonObject.getString("name")
    var image: String = jsonObject.getString("image")
    var lat: Double = jsonObject.getDouble("lat")
    var lng: Double = jsonObject.getDouble("lng")
}
