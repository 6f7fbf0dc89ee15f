/*
 * Builds a place search result from a JSON object. place_id, lat, lon, display_name and type are
 * required, and a missing one throws JSONException. icon is optional, and without it image stays
 * null.
 */
package com.ixvero.android.Models

import org.json.JSONObject
import java.io.Serializable

class LocationSearch : Serializable {
    var id: Int
    var lat: Double
    var lon: Double
    var displayName: String? = null
    var type: String? = null
    var image: String? = null

    constructor(jsonObject: JSONObject) {
        id = jsonObject.getInt("place_id")
        lat = jsonObject.getDouble("lat")
        lon = jsonObject.getDouble("lon")
        displayName = jsonObject.getString("display_name")
        type = jsonObject.getString("type")
        if (jsonObject.has("icon")) {
            image = jsonObject.getString("icon")
        }
    }
}
