/*
 * Pairs a name with a list of Restaurant objects.
 */
package com.ixvero.android.Models;

import com.ixvero.android.Models.Restaurant.Restaurant;

import java.util.ArrayList;

public class SearchFoodItem {
    public String name;
    public ArrayList<Restaurant> restaurants;
}
