/*
 * Plain holder for a banner's full image URL, keywords and integer type.
 */
package com.ixvero.android.Models;

public class AppBanner {
    public String imageFullUrl;
    public String keywords;
    public int type;
}
