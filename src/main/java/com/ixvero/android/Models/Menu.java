/*
 * Plain menu entry for a restaurant, with category, name, description and price held as strings,
 * plus a copy method.
 */
package com.ixvero.android.Models;

public class Menu {
    public int restaurant_id;
    public String main_category;
    public String food_category;
    public String name;
    public String desc;
    public String price;

    public Menu() {
    }

    /**
     * Copies field by field; the strings are shared with the original rather than duplicated.
     */
    public Menu copy() {
        Menu ret = new Menu();
        ret.restaurant_id = restaurant_id;
        ret.main_category = main_category;
        ret.food_category = food_category;
        ret.name = name;
        ret.desc = desc;
        ret.price = price;

        return ret;
    }
}
