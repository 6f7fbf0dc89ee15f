/*
 * Builds a restaurant model from one of two JSON layouts, chosen by the constructor flag, and
 * exposes its fields through getters. The strings in the "packages" array decide what else is
 * parsed: "1" enables the two-day timetable, "2" the promotion list and "3" the coupon list. Each
 * coupon object is stamped with this restaurant's id and name before it is handed to Voucher.
 * Distance helpers combine this restaurant's coordinates with LocationClient. The favourite check
 * compares ids against the list stored by KeyDatabase. Any parse failure reaches the caller as a
 * JSONException.
 */
package com.ixvero.android.Models.Restaurant;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.ixvero.android.Models.Banner;
import com.ixvero.android.Models.Gallery;
import com.ixvero.android.Models.MenuImage;
import com.ixvero.android.Models.Service.KeyDatabase;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.Models.TimeSlot;
import com.ixvero.android.Models.Voucher;
import com.ixvero.android.activity.OffpeakApplication;

import io.fabric.sdk.android.InitializationException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Restaurant implements Serializable {

    private long mId;
    @NonNull private String mName;
    private String mAddress;
    private String mState;
    private double mLatitude;
    private double mLongitude;
    @Nullable
    private String mUrl;
    private String mBannerURL;
    @Nullable
    private RestaurantTimetable mTimetable;
    private String mCuisine;
    private String mDietaryIndicator;
    private String mWebsiteAddress;
    private String mPhoneNumber;
    private int mValue;
    private int mBestOffer;
    private String mOpeningHours;
    @Nullable
    private String mOSMOpeningHours;
    private String mAbout;
    private String mFinePrint;
    private String mCountryCode;
    /**
     * Defaults to false, and only the old layout can change it, through the optional
     * "is_public_holiday" key.
     */
    private Boolean mPublicHoliday = false;
    /**
     * Set to 1 only when the old layout's "status" is "Live", otherwise 0; the new layout never
     * sets it, so isLive is false for those restaurants.
     */
    private int mStatus;

    @NonNull
    public ArrayList<Gallery> listRestaurant_Promo;
    public ArrayList<Gallery> listRestaurant_Gallery;
    /**
     * Only the old layout fills this list; after a new-layout parse it is null.
     */
    public ArrayList<Banner> listRestaurant_Banner;
    public ArrayList<MenuImage> listRestaurant_MenuImage;

    @NonNull
    public ArrayList<Voucher> listRestaurant_Voucher;
    /**
     * Null unless the old layout carries "listRestaurant_Menu".
     */
    public RestaurantMenu restaurantMenu;


    /* Getter */

    public long getId() {
        return mId;
    }

    @NonNull
    public String getName() {
        return mName;
    }

    public int getValue() {
        return mValue;
    }

    public int getBestOffer() {
        return mBestOffer;
    }

    public String getState() {
        return mState;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getCuisine() {
        return mCuisine;
    }

    public String getDietaryIndicator() {
        return mDietaryIndicator;
    }

    public String getWebsiteAddress() {
        return mWebsiteAddress;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public String getOpeningHours() {
        return mOpeningHours;
    }

    public String getOSMOpeningHours() {
        return mOSMOpeningHours;
    }

    public String getFinePrint() {
        return mFinePrint;
    }

    public String getAbout() {
        return mAbout;
    }
    
    /**
     * Compares against the status code that the old-layout parse derives from "status"; 0 and any
     * other value count as not live.
     */
    public boolean isLive() { return mStatus == 1; }

    public String getBannerURL() {
        return mBannerURL;
    }

    public Boolean getPublicHoliday() {
        return mPublicHoliday;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public ArrayList<Gallery> getPromotions() {
        return listRestaurant_Promo;
    }

    public ArrayList<Voucher> getCoupons() { return listRestaurant_Voucher; }

    /**
     * Parsing from json
     */

    public Restaurant(JSONObject json, boolean isFromOldService) throws JSONException {

        // The new layout uses different keys ("restaurantId", "isHalal", "ListGallery",
        // "ListPromo", "ListCoupon") and has no website, url, phone, opening-hour, about or
        // fine-print fields, so those stay null.
        if (!isFromOldService) {
            try {
                mId = json.getLong("restaurantId");
                mName = json.getString("name");
                mCuisine = json.getString("cuisine");
                mValue = json.getInt("value_id");
                mBestOffer = json.getInt("best_offer");
                // Starts empty so the result is never null. address1 "12 Main St" plus address2
                // "Level 2" gives "12 Main St, Level 2"; an address2 without an address1 is
                // ignored.
                mAddress = "";
                if (json.has("address1")) {
                    mAddress +=  json.getString("address1");
                    if (json.has("address2")) {
                        mAddress +=  ", " + json.getString("address2");
                    }
                }
                mState = json.getString("state");
                mBannerURL = json.getString("banner");
                mCountryCode = json.getString("country_code");
                mDietaryIndicator = json.getString("isHalal");
                mLatitude = json.getDouble("lat");
                mLongitude = json.getDouble("lng");
                JSONArray jsonArray;

                jsonArray = json.getJSONArray("ListGallery");
                listRestaurant_Gallery = new ArrayList<>();
                // Keeps at most the first four gallery entries: six entries in "ListGallery" gives
                // four Gallery objects, and two entries gives two.
                int count = Math.min(jsonArray.length(), 4);
                for (int i = 0; i < count; ++i) {
                    listRestaurant_Gallery.add(new Gallery(jsonArray.getJSONObject(i), Gallery.Type.RESTAURANT_GALLERY));
                }

                // Packages
                jsonArray = json.getJSONArray("packages");
                ArrayList<String> packages = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry must be a JSON string. A numeric entry makes the cast throw, and
                    // the catch below turns that into a JSONException.
                    packages.add((String) jsonArray.get(i));
                }

                // The timetable is only read when "1" is listed, and then the "timetables" object
                // with its "today" and "tomorrow" entries must exist.
                if (packages.contains("1")) {
                    JSONObject timetableJson = json.getJSONObject("timetables");
                    mTimetable = new RestaurantTimetable(timetableJson, RestaurantTimetable.Mode.TWO_DAYS);
                } else {
                    mTimetable = null;
                }

                listRestaurant_Promo = new ArrayList<>();
                if (packages.contains("2") && json.has("ListPromo")) {
                    jsonArray = json.getJSONArray("ListPromo");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject promoJson = jsonArray.getJSONObject(i);
                        listRestaurant_Promo.add(new Gallery(promoJson, Gallery.Type.PROMOTION));
                    }
                }

                listRestaurant_Voucher = new ArrayList<>();
                if (packages.contains("3") && json.has("ListCoupon")) {
                    jsonArray = json.getJSONArray("ListCoupon");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject couponJson = jsonArray.getJSONObject(i);
                        // Voucher type 0 reads "restaurant_id" and "restaurant_name", so they are
                        // written into each coupon object first. This also changes the caller's
                        // JSON objects.
                        couponJson.put("restaurant_id", mId);
                        couponJson.put("restaurant_name", mName);
                        Voucher aVoucher = new Voucher(couponJson, 0);
                        listRestaurant_Voucher.add(aVoucher);

                    }
                }
            } catch (Exception e) {
                // Every failure in this branch, including InitializationException from the nested
                // constructors and runtime casts, surfaces as a JSONException that carries only
                // the original message.
                e.printStackTrace();
                throw new JSONException(e.getMessage());
            }
        } else {
            try {
                // The old layout keys the id as "id" and requires "website", "url", "phone" and
                // "status" as well.
                mId = json.getLong("id");
                mName = json.getString("name");
                mCuisine = json.getString("cuisineName");
                mValue = json.getInt("value_id");
                mBestOffer = json.getInt("best_offer");
                mWebsiteAddress = json.getString("website");
                mUrl = json.getString("url");
                if (json.has("is_public_holiday")) {
                    mPublicHoliday = json.getBoolean("is_public_holiday");
                }
                mAddress = "";
                if (json.has("address1")) {
                    mAddress +=  json.getString("address1");
                    if (json.has("address2")) {
                        // This layout joins the two address lines with a newline, not a comma: "12
                        // Main St" and "Level 2" become two lines.
                        mAddress +=  "\n" + json.getString("address2");
                    }
                }
                mState = json.getString("state");
                mCountryCode = json.getString("country_code");
                mDietaryIndicator = json.getString("is_halal");
                mLatitude = json.getDouble("lat");
                mLongitude = json.getDouble("lng");
                mPhoneNumber = json.getString("phone");
                String status = json.getString("status");
                // The match is exact and case-sensitive: "Live" gives 1, while "live" or "Closed"
                // give 0.
                switch (status) {
                    case "Live" :
                        mStatus = 1;
                        break;
                    default:
                        mStatus = 0;
                }

                JSONArray jsonArray;

                // Unlike the new layout, this layout keeps every gallery entry without a cap.
                jsonArray = json.getJSONArray("listRestaurant_Gallery");
                listRestaurant_Gallery = new ArrayList<>();
                for (int i=0; i < jsonArray.length(); i++) {
                    listRestaurant_Gallery.add(new Gallery(jsonArray.getJSONObject(i), Gallery.Type.RESTAURANT_GALLERY));
                }

                jsonArray = json.getJSONArray("listRestaurant_Banner");
                listRestaurant_Banner = new ArrayList<>();
                for (int i=0; i < jsonArray.length(); i++) {
                    listRestaurant_Banner.add(new Banner(jsonArray.getJSONObject(i)));
                }

                // Packages
                jsonArray = json.getJSONArray("packages");
                ArrayList<String> packages = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    packages.add((String) jsonArray.get(i));
                }

                if (packages.contains("1")) {
                    JSONObject timetableJson = json.getJSONObject("timetables");
                    mTimetable = new RestaurantTimetable(timetableJson, RestaurantTimetable.Mode.TWO_DAYS);
                } else {
                    mTimetable = null;
                }

                listRestaurant_Promo = new ArrayList<>();
                if (packages.contains("2") && json.has("listRestaurant_Promo")) {
                    jsonArray = json.getJSONArray("listRestaurant_Promo");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        listRestaurant_Promo.add(new Gallery(jsonArray.getJSONObject(i), Gallery.Type.PROMOTION));
                    }
                }

                // Restaurant Menu
                if (json.has("listRestaurant_Menu")) {
                    jsonArray = json.getJSONArray("listRestaurant_Menu");
                    // The whole menu array goes to RestaurantMenu, which does its own parsing.
                    restaurantMenu = new RestaurantMenu(jsonArray);
                }

                listRestaurant_MenuImage = new ArrayList<>();
                if (json.has("listRestaurant_Menu_Image")) {
                    jsonArray = json.getJSONArray("listRestaurant_Menu_Image");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String url = jsonArray.getJSONObject(i).getString("imageFullUrl");
                        // Keeps only each entry's "imageFullUrl" and passes the restaurant id
                        // narrowed to int.
                        listRestaurant_MenuImage.add(new MenuImage((int) mId,url));
                    }
                }


                listRestaurant_Voucher = new ArrayList<>();
                if (packages.contains("3") && json.has("listRestaurant_Coupon")) {
                    jsonArray = json.getJSONArray("listRestaurant_Coupon");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject couponJson = jsonArray.getJSONObject(i);
                        couponJson.put("restaurant_id", mId);
                        couponJson.put("restaurant_name", mName);
                        Voucher aVoucher = new Voucher(couponJson, 0);
                        listRestaurant_Voucher.add(aVoucher);

                    }
                }

                // These four keys are read last and are required. If any is missing, the whole
                // parse fails even though the lists above were already built.
                mOpeningHours = json.getString("opening_hour");
                mOSMOpeningHours = json.getString("osm_hours");
                mAbout = json.getString("about");
                mFinePrint = json.getString("fine_print");

            } catch (Exception e) {
                // Old-shape failures are also rethrown as JSONException.
                e.printStackTrace();
                throw new JSONException(e.getMessage());
            }
        }
    }

    /*
     * Other Features for Restaurant
     */

    public String getAddress() {
        return mAddress;
    }

    @NonNull
    public LatLng getLatLng() {
        // A new LatLng is built on each call from the stored latitude and longitude.
        return new LatLng(mLatitude, mLongitude);
    }

    /**
     * Return the distance between user location and current restaurant
     */
    public Double getDistance() {
        // Measures from the user position currently held by the shared LocationClient, so the
        // result can change between calls as that position updates.
        return LocationClient.getDistance(this.getLatLng(), LocationClient.sharedInstance().getUserLatLng());
    }

    public Double getDistanceFromCustomCoordinate(LatLng center) {
        // Same measurement, but from a caller-supplied point instead of the user's position.
        return LocationClient.getDistance(this.getLatLng(), center);
    }

    /**
     * Return the timetable of this restaurant.
     */

    @Nullable
    public RestaurantTimetable getTimetable() {
        return mTimetable;
    }

    /**
     *  Regarding favorite
     */

    public boolean isFavourite() {
        // Reloads the stored favourites on every call and matches by id only, so a favourite saved
        // with older details still counts.
        ArrayList<Restaurant> favoriteArray = KeyDatabase.loadRestaurantFav(OffpeakApplication.getContext());
        for (Restaurant aFavorite : favoriteArray) {
            if (aFavorite.getId() == this.getId()) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    public TimeSlot getNearestUpcomingTimeSlot() {
        return null;
    }

}
