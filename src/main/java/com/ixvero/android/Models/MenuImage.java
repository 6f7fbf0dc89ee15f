/*
 * Serializable pairing of a restaurant id with a full image URL.
 */
package com.ixvero.android.Models;

import java.io.Serializable;

public class MenuImage implements Serializable {
    public int restaurant_id;
    public String imageFullUrl;

    public MenuImage() {
    }

    public MenuImage(int id, String url) {
        restaurant_id = id;
        imageFullUrl = url;
    }

    /**
     * Returns a new instance with the same id and the same URL string.
     */
    public MenuImage copy() {
        MenuImage mi = new MenuImage();
        mi.restaurant_id = restaurant_id;
        mi.imageFullUrl = imageFullUrl;

        return mi;
    }
}
