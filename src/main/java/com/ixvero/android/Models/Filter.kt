/*
 * Holds the user's restaurant filter choices: sort order, dietary rule, discount type, minimum
 * discount, and lists of cuisines and states. When built with a Context, the dietary choice is
 * restored from shared preferences; saveDietaryFilter writes it back under the same preference
 * file and key. The other fields always start at their defaults. isActive tells whether anything
 * differs from those defaults, and the id and dietary-string helpers turn the choices into JSON
 * arrays and short codes.
 */
package com.ixvero.android.Models

import android.content.Context
import org.json.JSONArray
import java.io.Serializable

/**
 * Filter Model for filtering stuff
 */

class Filter(context: Context?= null) : Serializable {

    // Enums

    enum class Dietary(val int: Int) {
        all(0),
        halal(1),
        halalAndPorkFree(2);

        companion object {
            /**
             * Maps a stored or received int back to a case; any unknown value, such as 5, falls
             * back to all.
             */
            fun getDietaryByInt(int: Int): Dietary {
                return when (int) {
                    0 -> all
                    1 -> halal
                    2 -> halalAndPorkFree
                    else -> all
                }
            }
        }
    }

    enum class Sort(val int: Int) {
        distance(0),
        alphabetically(1),
        discount(2);

        companion object {
            /**
             * Out-of-range ints fall back to distance, the default sort.
             */
            fun getSortByInt(int: Int): Sort {
                return when (int) {
                    0 -> distance
                    1 -> alphabetically
                    2 -> discount
                    else -> distance
                }
            }
        }
    }

    enum class DiscountType(val int: Int) {
        any(0),
        bookings(1),
        vouchers(2);

        companion object {
            /**
             * Out-of-range ints fall back to any, so no discount restriction applies.
             */
            fun getDiscountTypeFilterByInt(int: Int): DiscountType {
                return when (int) {
                    0 -> any
                    1 -> bookings
                    2 -> vouchers
                    else -> any
                }
            }
        }
    }

    enum class DisplayType { browsePreference, searchFilter, theme, locationMapFilter }

    // Public Vars

    var minimumDiscount: Int = 0
    /**
     * isActive never checks this field, so changing it alone leaves the filter inactive.
     */
    var type = DisplayType.searchFilter
    var dietary: Dietary = Dietary.all
    var sort = Sort.distance
    var discountType = DiscountType.any
    var cuisines = arrayListOf<Cuisine>()
    var states = arrayListOf<State>()

    // Init
    init {
        // Load the previously saved dietary filter
        if (context != null) {
            // Only the dietary choice is persisted, so it is the only field restored here.
            dietary = Filter.loadSavedDietaryFilter(context)
        }
    }

    // Functions

    fun isActive(): Boolean {
        // Each check returns at the first non-default value. For example, sort set to
        // alphabetically (1) returns true at once, while all-zero enums, empty lists and a minimum
        // discount of 0 return false.
        if (sort.int != 0) {
            return true
        }

        if (dietary.int != 0) {
            return true
        }

        if (discountType.int != 0) {
            return true
        }

        if (cuisines.size > 0) {
            return true
        }

        if (states.size > 0) {
            return true
        }

        if (minimumDiscount > 0) {
            return true
        }

        return false
    }

    companion object {
        private val FILTER_PREF = "Filter Pref"
        private val DIETARY_INT_KEY = "Dietary"

        /**
         * Returns all when nothing was saved, since 0 is the default, and also when the saved int
         * is out of range.
         */
        fun loadSavedDietaryFilter(context: Context) : Filter.Dietary {
            val preferences = context.getSharedPreferences(FILTER_PREF, Context.MODE_PRIVATE)
            val dietaryInt = preferences.getInt(DIETARY_INT_KEY, 0)
            return Dietary.getDietaryByInt(dietaryInt)
        }
    }

    fun saveDietaryFilter(context: Context) {
        val editor = context.getSharedPreferences(FILTER_PREF, Context.MODE_PRIVATE).edit()
        editor.putInt(DIETARY_INT_KEY, dietary.int)
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply()
    }

    /**
     * Ids keep list order and duplicates; an empty list gives an empty JSONArray.
     */
    fun getCuisinesIds(): JSONArray {
        val array = arrayListOf<Int>()
        cuisines.forEach { array.add(it.id) }
        return JSONArray(array)
    }

    fun getStatesIds(): JSONArray {
        val array = arrayListOf<Int>()
        states.forEach { array.add(it.id) }
        return JSONArray(array)
    }

    fun getDietaryString(): String {
        // Example codes: all (0) gives "N", halal (1) gives "Y", and halalAndPorkFree (2) gives
        // "Y,P".
        return when (dietary.int) {
            0 -> "N"
            else -> if (dietary.int == 1) "Y" else "Y,P"
        }
    }
}
