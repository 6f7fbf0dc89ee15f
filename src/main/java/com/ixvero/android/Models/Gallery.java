/*
 * Serializable image entry built from JSON, where the Type decides which two keys supply the image
 * URL and the thumbnail URL; the caption is optional.
 */
package com.ixvero.android.Models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.fabric.sdk.android.InitializationException;

import java.io.Serializable;

import org.json.JSONObject;

public class Gallery implements Serializable {
    public enum Type {
        RESTAURANT_GALLERY,
        PROMOTION,
        BANNER
    }

    @NonNull
    public final String imageURL;
    @NonNull
    public final String thumbnailURL;
    @Nullable
    public final String caption;

    /**
     * RESTAURANT_GALLERY reads image_thumbnail into imageURL and image_large into thumbnailURL,
     * PROMOTION reads image_thumbnail and image, and BANNER reads imageFullUrl for both. Any
     * failure, including a missing key or a null type reaching the switch, is rethrown as
     * InitializationException, which also lets the final fields stay unassigned on that path.
     */
    public Gallery(JSONObject obj, Type type) throws InitializationException {
        try {
            String imageUrlString = null;
            String thumbnailUrlString = null;
            switch (type) {
                case RESTAURANT_GALLERY:
                    imageUrlString = "image_thumbnail";
                    thumbnailUrlString = "image_large";
                    break;
                case PROMOTION:
                    imageUrlString = "image_thumbnail";
                    thumbnailUrlString = "image";
                    break;
                case BANNER:
                    imageUrlString = "imageFullUrl";
                    thumbnailUrlString = "imageFullUrl";
                    break;
            }
            imageURL = obj.getString(imageUrlString);
            thumbnailURL = obj.getString(thumbnailUrlString);
            // An absent caption gives null rather than an exception.
            if (obj.has("caption")) {
                caption = obj.getString("caption");
            } else {
                caption = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new InitializationException(e.getMessage());
        }
    }
}
