/*
 * Parses a menu JSON array into a three-level tree of main categories, food categories and menu
 * items. Each level's init block walks its own JSON node and constructs the next level down. A
 * missing required key or a wrong type makes org.json throw JSONException out of the outer
 * constructor. Every class implements Serializable, so the finished tree can be written with Java
 * serialization.
 */
package com.ixvero.android.Models.Restaurant

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONObject

/**
 * Keeps the array's order, so element i becomes mainCategories[i]; an empty array gives an empty
 * list.
 */
class RestaurantMenu(jsonArray: JSONArray) : Serializable {
    val mainCategories = arrayListOf<MainCategory>()

    init {
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            mainCategories.add(MainCategory(jsonObject))
        }
    }

    class MainCategory(jsonObject: JSONObject) : Serializable {
        val name: String
        val foodCategories = arrayListOf<FoodCategory>()

        init {
            name = jsonObject.getString("name")

            // food_categories is required here, so a missing key throws rather than giving an
            // empty list as menu_items does below.
            val jsonArray = jsonObject.getJSONArray("food_categories")
            for (i in 0 until jsonArray.length()) {
                val catObject = jsonArray.getJSONObject(i)
                foodCategories.add(FoodCategory(catObject))
            }
        }
    }

    class FoodCategory(jsonObject: JSONObject) : Serializable {
        val name: String
        val menuItems = arrayListOf<MenuItem>()

        init {
            name = jsonObject.getString("name")

            // menu_items is optional: a category without that key keeps an empty menuItems list
            // instead of failing the parse.
            if (jsonObject.has("menu_items")) {
                val jsonArray = jsonObject.getJSONArray("menu_items")
                for (i in 0 until jsonArray.length()) {
                    val itemObject = jsonArray.getJSONObject(i)
                    menuItems.add(MenuItem(itemObject))
                }
            }
        }
    }

    class MenuItem(jsonObject: JSONObject) : Serializable {
        val id: String
        val name: String
        val description: String
        val price: String

        init {
            // All four keys are required, and price is kept as the raw JSON text with no numeric
            // parsing.
            id = jsonObject.getString("id")
            name = jsonObject.getString("name")
            description = jsonObject.getString("description")
            price = jsonObject.getString("price")
        }
    }
}
