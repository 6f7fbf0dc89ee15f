/*
 * Models a cuisine as an id, a name and an optional image, and builds the cuisine list for a
 * country. getHardcodedCuisines builds the Malaysia list in code. For Singapore, Vietnam and
 * Thailand it reads a bundled raw JSON resource and keeps only the entries for that country's
 * code. Any other country gets an empty list. Every list is returned sorted by name, ignoring
 * case. Reading the file needs OffpeakApplication's context to be available.
 */
package com.ixvero.android.Models

import android.content.Context
import com.ixvero.android.Models.Service.LocationClient
import com.ixvero.android.R
import com.ixvero.android.activity.OffpeakApplication
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.Serializable
import kotlin.io.forEachLine

class Cuisine : Serializable {
    var id: Int
    var name: String
    var image: String? = null

    constructor(id: Int, name: String, image: String? = null) {
        this.id = id
        this.name = name
        this.image = image
    }

    /**
     * Delegates to (0, "") so the fields have values before parsing. If a key is missing, the
     * JSONException is swallowed, so fields parsed before that key keep their values and the rest
     * stay at 0, "" or null.
     */
    constructor(json: JSONObject) : this(0, "") {
        try {
            // The id is read with getString and then parsed, so it ends up as an Int in this
            // object.
            this.id = Integer.parseInt(json.getString("id"))
            this.name = json.getString("name")
            // Image is read with getString, so an entry without "image" throws here after id and
            // name are already set, leaving image null.
            this.image = json.getString("image")
        } catch (e: JSONException) {
        }

    }

    companion object {
        /**
         * Each call rebuilds the list from scratch, and the file branches reopen and parse the
         * resource every time. For example, Western, African and Bakery come back as African,
         * Bakery, Western.
         */
        fun getHardcodedCuisines(country: LocationClient.Country): ArrayList<Cuisine> {
            var cuisines = ArrayList<Cuisine>()

            when (country) {
                LocationClient.Country.MALAYSIA -> {
                    cuisines.add(Cuisine(66, "Healthy Eating"))
                    cuisines.add(Cuisine(2, "Indian"))
                    cuisines.add(Cuisine(25, "Pub & Bar"))
                    cuisines.add(Cuisine(7, "Malay"))
                    cuisines.add(Cuisine(5, "Japanese"))
                    cuisines.add(Cuisine(6, "Korean"))
                    cuisines.add(Cuisine(8, "Mediterranean"))
                    cuisines.add(Cuisine(9, "Mexican"))
                    cuisines.add(Cuisine(12, "Bakery"))
                    cuisines.add(Cuisine(15, "Thai"))
                    cuisines.add(Cuisine(17, "Vietnamese"))
                    cuisines.add(Cuisine(18, "Western"))
                    cuisines.add(Cuisine(34, "Chinese"))
                    cuisines.add(Cuisine(4, "Italian"))
                    cuisines.add(Cuisine(23, "Café Bistro"))
                    cuisines.add(Cuisine(26, "Seafood"))
                    cuisines.add(Cuisine(33, "Vegetarian"))
                    cuisines.add(Cuisine(62, "Beverages"))
                    cuisines.add(Cuisine(40, "Dessert"))
                    cuisines.add(Cuisine(65, "Fusion"))
                    cuisines.add(Cuisine(49, "Buffet"))
                    cuisines.add(Cuisine(36, "African"))
                    cuisines.add(Cuisine(59, "Karaoke"))
                    cuisines.add(Cuisine(60, "Grocery"))
                }

                LocationClient.Country.SINGAPORE -> cuisines = readCuisinesFromFile("sg")
                LocationClient.Country.VIETNAM -> cuisines = readCuisinesFromFile("vn")
                LocationClient.Country.THAILAND -> cuisines = readCuisinesFromFile("th")
                else -> {
                }
            }

            // sortedWith returns a read-only List, so it is copied into an ArrayList to match the
            // return type.
            return ArrayList(cuisines
                    .sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name }))
        }

        // Reads the bundled cuisines JSON and keeps the entries of the given country code
        private fun readCuisinesFromFile(countryCode: String): ArrayList<Cuisine> {
            val cuisines = ArrayList<Cuisine>()
            val cx: Context = OffpeakApplication.getContext()
            val `is` = cx.getResources().openRawResource(R.raw.cuisines)
            val reader = BufferedReader(InputStreamReader(`is`, "UTF-8"))
            var jsonString = ""
            // Kotlin's forEachLine closes the reader when it finishes. The lines are joined
            // without separators, which JSON tolerates because line breaks between tokens are only
            // whitespace.
            reader.forEachLine { jsonString += it }
            // The resource must hold a top-level JSON array; otherwise a JSONException propagates
            // to the caller of getHardcodedCuisines.
            val json = JSONArray(jsonString)
            val jsonSize = json.length()
            for (i in 0 until jsonSize) {
                val jsonObj = json.getJSONObject(i)
                // Every entry must have "country_code", and matching is exact string equality with
                // the given code.
                if (jsonObj.getString("country_code") == countryCode) {
                    cuisines.add(Cuisine(jsonObj))
                }
            }

            return cuisines
        }
    }
}
