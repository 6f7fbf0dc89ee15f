/*
 * Groups search results into four SearchItem lists: restaurants, locations, cuisines and
 * categories.
 */
package com.ixvero.android.Models;

import java.util.ArrayList;

public class SearchKeyWord {
    public ArrayList<SearchItem> listRestaurant;
    public ArrayList<SearchItem> listLocation;
    public ArrayList<SearchItem> listCuisine;
    public ArrayList<SearchItem> listCategory;
}
