/*
 * Serializable holder for one banner image URL, built from JSON or duplicated with copy.
 */
package com.ixvero.android.Models;

import io.fabric.sdk.android.InitializationException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner implements Serializable {
    public String mImageFullUrl;

    /**
     * Only copy uses this constructor, so outside code must supply JSON.
     */
    private Banner()
    {

    }

    public Banner copy()
    {
        Banner b = new Banner();
        b.mImageFullUrl = mImageFullUrl;

        return b;
    }

    /**
     * A missing imageFullUrl key is rethrown as an InitializationException carrying the JSON
     * message, so no half-built Banner is returned.
     */
    public Banner(JSONObject obj) throws InitializationException {
        try {
            mImageFullUrl = obj.getString("imageFullUrl");
        } catch (JSONException e) {
            e.printStackTrace();
            throw new InitializationException(e.getMessage());
        }
    }
}
