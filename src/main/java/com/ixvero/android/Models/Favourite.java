/*
 * Plain holder linking a user id to a restaurant id and country code, with JSONMapper setting the
 * JSON names of those three fields.
 */
package com.ixvero.android.Models;

import com.ixvero.android.Models.Service.JSONMapper;

public class Favourite {
    @JSONMapper(jsonName = "user_id")
    public long userID;
    @JSONMapper(jsonName = "restaurant_id")
    public int restID;
    @JSONMapper(jsonName = "country_code")
    public String countryCode;
    /**
     * These four fields carry no JSONMapper annotation.
     */
    public String restName;
    public String bannerUrl;
    public String lat;
    public String lng;
}
