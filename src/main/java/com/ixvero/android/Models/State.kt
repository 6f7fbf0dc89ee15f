/*
 * Defines the state or region record used for location choices, built either directly, from a JSON
 * object, or from a built-in per-country list. The companion's list builder picks a fixed set of
 * entries by country and returns them sorted by name, so callers get a ready-to-display list
 * without a network call. Instances are Serializable, so they can be passed whole between
 * components that accept serialized objects.
 */
package com.ixvero.android.Models

import com.ixvero.android.Models.Service.LocationClient
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject

class State : Serializable {
    var id: Int = 0
    var name: String = ""


    constructor(id: Int, name: String) {
        this.id = id
        this.name = name
    }

    /**
     * Reads "id" as a string and converts it to an Int. A JSONException from a missing key is
     * swallowed, so fields not yet assigned keep their defaults of 0 and "". Because id is
     * assigned before name, a missing "name" leaves a parsed id with an empty name.
     */
    constructor(json: JSONObject) {
        try {
            id = json.getString("id").toInt()
            name = json.getString("name")
        } catch (e: JSONException) {
        }

    }

    companion object {

        /**
         * Builds a new list on each call, so callers may change the result freely; a country with
         * no branch here falls to the empty else and yields an empty list.
         */
        fun getHardcodedStates(country: LocationClient.Country) : ArrayList<State> {
            val unsortedStates = ArrayList<State>()
            when (country) {

                LocationClient.Country.MALAYSIA -> {
                    unsortedStates.add(State(1, "Kuala Lumpur"))
                    unsortedStates.add(State(2, "Perak"))
                    unsortedStates.add(State(3, "Perlis"))
                    unsortedStates.add(State(4, "Penang"))
                    unsortedStates.add(State(5, "Sabah"))
                    unsortedStates.add(State(6, "Sarawak"))
                    unsortedStates.add(State(7, "Terengganu"))
                    unsortedStates.add(State(9, "Putrajaya"))
                    unsortedStates.add(State(10, "Selangor"))
                    unsortedStates.add(State(11, "Johor"))
                    unsortedStates.add(State(12, "Kedah"))
                    unsortedStates.add(State(13, "Kelantan"))
                    unsortedStates.add(State(14, "Labuan"))
                    unsortedStates.add(State(15, "Malacca"))
                    unsortedStates.add(State(16, "Negeri Sembilan"))
                    unsortedStates.add(State(17, "Pahang"))
                }

                LocationClient.Country.SINGAPORE ->
                    unsortedStates.add(State(18, "Singapore"))

                LocationClient.Country.THAILAND -> {
                    unsortedStates.add(State(19, "กรุงเทพและปริมณฑล"))
                    unsortedStates.add(State(20, "เชียงใหม่"))
                    unsortedStates.add(State(21, "ชลบุรี-พัทยา"))
                }

                LocationClient.Country.VIETNAM -> {
                    unsortedStates.add(State(22, "Hà Nội"))
                    unsortedStates.add(State(23, "Đà Nẵng"))
                    unsortedStates.add(State(24, "Hồ Chí Minh"))
                    unsortedStates.add(State(25, "Đà Lạt"))
                }

                else -> {

                }
            }

            // Sorts by name ignoring case, not by id. Malaysia's result therefore starts with
            // "Johor" (11), "Kedah" (12), "Kelantan" (13), then "Kuala Lumpur" (1).
            return ArrayList(unsortedStates.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.name }))
        }
    }

}
