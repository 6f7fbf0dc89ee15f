/*
 * Keeps the app's local data in Android SharedPreferences through static save, load and remove
 * methods, with no state besides the key and file-name constants. Each group of data has its own
 * preference file, except that several single values share the PREF file under separate keys.
 * Objects are turned into JSON text through JSONConverter, except single restaurants, which are
 * Java-serialized and Base64-encoded. Lists such as favourites, bookings, calendar entries and
 * notifications are stored as one JSON array and changed by loading the whole list, editing it in
 * memory and writing it back. A stored logout flag makes the favourite and booking loaders return
 * empty lists, and the methods without a Context parameter read through ViewHelper.activitySelect,
 * which must be set first.
 */
package com.ixvero.android.Models.Service;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.Booking;
import com.ixvero.android.Models.Favourite;
import com.ixvero.android.Models.NotificationMessage;
import com.ixvero.android.Models.OffpeakLocationBound;
import com.ixvero.android.Models.OffpeakTimeZone;
import com.ixvero.android.Models.PublicHoliday;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.TimetableDay;
import com.ixvero.android.Models.TimetableTime;
import com.ixvero.android.Models.User;
import com.ixvero.android.Models.UserAddress;

import io.fabric.sdk.android.Fabric;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers anywhere in the app see the same data, which lives in the
 * preference files named by the constants below rather than in this class.
 */
public class KeyDatabase {

    /**
     * Preference file shared by the last address, timetable days and times, public holidays,
     * restaurant area, state and location, each under its own key.
     */
    private static final String PREF = "OFFPEAK_KEY_DATA";
    private static final String USER_LOGIN_PREF = "USER_LOGIN_KEY_DATA";
    private static final String USER_LOGIN = "USER_LOGIN";

    private static final String RESTAURANT_FAV_DATA = "RESTAURANT_FAV_DATA";
    private static final String RESTAURANT_FAV_KEY = "RESTAURANT_FAV_KEY";

    private static final String FAV_DATA = "FAV_DATA";
    private static final String FAV_KEY = "FAV_KEY";

    private static final String LANGUAGE_DATA = "LANGUAGE_DATA";
    private static final String LANGUAGE_KEY = "LANGUAGE_KEY";


    private static final String BOOKING_DATA = "BOOKING_DATA";
    private static final String BOOKING_KEY = "BOOKING_KEY";

    /**
     * RESTAURANT_DATA holds one serialized Restaurant per restaurant, while REST_DATA holds one JSON array
     * per area key.
     */
    private static final String RESTAURANT_DATA = "RESTAURANT_DATA";
    private static final String REST_DATA = "REST_DATA";

    private static final String IS_LOG_OUT_DATA = "IS_LOG_OUT_DATA";
    /**
     * Its text equals LANGUAGE_KEY, but the logout flag is written into the IS_LOG_OUT_DATA file,
     * so it does not collide with the language entry that removeLanguage removes from
     * LANGUAGE_DATA.
     */
    private static final String IS_LOG_OUT_KEY = "LANGUAGE_KEY";

    private static final String CITY_BOUND = "CITY_BOUND";

    private static final String USER_BOOKING_DATA = "USER_BOOKING_DATA";
    private static final String USER_BOOKING_KEY = "USER_BOOKING_KEY";

    private static final String TOKEN_DATA = "TOKEN_DATA";
    private static final String TOKEN_KEY = "TOKEN_KEY";

    private static final String LOCATION_DATA = "LOCATION_DATA";
    /**
     * USER_NOTIFY names both the preference file and the key of the message array in it;
     * USER_NOTIFY_READ holds the cached unread count in that same file.
     */
    private static final String USER_NOTIFY = "USER_NOTIFY";
    private static final String USER_NOTIFY_READ = "USER_NOTIFY_READ";

    private static final String MESSAGE_NOTIFY_DATA = "MESSAGE_NOTIFY_DATA";
    private static final String MESSAGE_NOTIFY_KEY = "MESSAGE_NOTIFY_KEY";

    private static final String BOOK_CALENDAR_DATA = "BOOK_CALENDAR_DATA";
    private static final String BOOK_CALENDAR_DATA_KEY = "BOOK_CALENDAR_DATA_KEY";

    private static final String STATE_DATA = "STATE_DATA";
    private static final String CUISIME_DATA = "CUISIME_DATA";
    private static final String VALUE_DATA = "VALUE_DATA";

    private static final String UPDATE_IS_REQUIRED_DATA = "UPDATE_IS_REQUIRED_DATA";
    private static final String UPDATE_IS_REQUIRED_KEY = "UPDATE_IS_REQUIRED_KEY";

    private static final String PUBLIC_HOLIDAY_DATA = "PUBLIC_HOLIDAY_DATA";
    private static final String DAY_DATA = "DAY_DATA";
    private static final String TIME_DATA = "TIME_DATA";
    private static final String REST_AREA_DATA = "REST_AREA_DATA";
    private static final String LAST_COUNTRY = "LAST_COUNTRY";
    /**
     * Default passed to getString to detect a missing entry; a stored value equal to this text is
     * read back as missing by the loaders that compare against it.
     */
    private static final String NONE = "none";
    private static final String TIMEZONE = "TIMEZONE";
    private static final String LOGLOOKAROUNDFLOW_DATA = "LOGLOOKAROUNDFLOW_DATA";
    private static final String LOGLOOKAROUNDFLOW_KEY = "LOGLOOKAROUNDFLOW_KEY";

    private static final String OFFPEAK_TOPIC_DATA = "OFFPEAK_TOPIC_DATA";
    private static final String OFFPEAK_TOPIC_KEY = "OFFPEAK_TOPIC_KEY";
    private static final String LOGLOOKAROUNDFLOW_DATA_2 = "LOGLOOKAROUNDFLOW_DATA_2";
    private static final String LOGLOOKAROUNDFLOW_KEY_2 = "LOGLOOKAROUNDFLOW_KEY_2";

    /**
     * Overwrites the single stored topic value; getSubscribeToTopic returns it until
     * removeSubscribeToTopic is called.
     */
    public static void saveSubscribeToTopic(String user, Context context) {
        SharedPreferences sp = context.getSharedPreferences(OFFPEAK_TOPIC_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(OFFPEAK_TOPIC_KEY, user);
        editor.apply();
    }

    public static String getSubscribeToTopic(Context context) {
        SharedPreferences sp = context.getSharedPreferences(OFFPEAK_TOPIC_DATA, 0);
        String lastSubscribeToTopic = sp.getString(OFFPEAK_TOPIC_KEY, NONE);
        // The NONE default is mapped to null, so callers never see the sentinel text itself.
        if (lastSubscribeToTopic.equals(NONE)) {
            return null;
        }
        return lastSubscribeToTopic;
    }

    public static void removeSubscribeToTopic(Context context) {
        SharedPreferences sp = context.getSharedPreferences(OFFPEAK_TOPIC_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(OFFPEAK_TOPIC_KEY);
        editor.apply();
    }

    /**
     * Each look-around entry has its own preference file, so removing one leaves the other in
     * place.
     */
    public static void removeLogLookAroundFlow(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOGLOOKAROUNDFLOW_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(LOGLOOKAROUNDFLOW_KEY);
        editor.apply();
    }

    public static void removeLogLookAroundFlow02(Context context) {
        SharedPreferences sp = context.getSharedPreferences(LOGLOOKAROUNDFLOW_DATA_2, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(LOGLOOKAROUNDFLOW_KEY_2);
        editor.apply();
    }

    /**
     * Save the last address of the user
     *
     * @param address     the address to remember, it will be used in the next time the app is opened
     * @param context     your current activity
     */
    static void saveLastAddress(UserAddress address, Context context) {
        // An address without a country code is dropped silently, leaving any previously saved
        // address in place.
        if (address.countryCode == null || address.countryCode.equals(""))
            return;
        // Stored as JSON text under LAST_COUNTRY in the shared PREF file.
        String json = JSONConverter.jsonFromObject(address);
        SharedPreferences sp = context.getSharedPreferences(PREF, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LAST_COUNTRY, json);
        editor.apply();
    }

    /**
     * Get the last address of the user
     *
     * @param context your current activity, or null to use the selected activity
     * @return the last address saved before, or null
     */
    public static UserAddress getLastAddress(Context context) {
        UserAddress address = null;

        try {
            SharedPreferences sp;

            // A null context falls back to ViewHelper.activitySelect; if that is also null, the
            // exception is caught below and the method returns null.
            if (context == null) {
                sp = ViewHelper.activitySelect.getSharedPreferences(PREF, 0);
            } else {
                sp = context.getSharedPreferences(PREF, 0);
            }
            String obj = sp.getString(LAST_COUNTRY, NONE);
            if (obj.equals(NONE))
                return address;

            JSONObject json = new JSONObject(obj);
            // address stays null if parsing throws, because it is assigned only after mapJson
            // returns.
            address = JSONConverter.mapJson(UserAddress.class, json);
        } catch (Exception e) {
            // Any failure, including malformed JSON, is printed and reported as null instead of
            // being thrown.
            e.printStackTrace();
        }

        return address;
    }

    /**
     * Remove the last address of the user
     *
     * @param context your current activity
     */
    public static void removeLastAddress(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(LAST_COUNTRY);
        editor.apply();
    }

//  region User Login
//------------------------------------------------------------------

    /**
     * Save the filled information of login user
     *
     * @param user information need to remember
     * @param ctx  your current activity
     */
    public static void saveUserLogin(Context ctx, User user) {

        // The whole User replaces the previous value on each save; nothing is merged with the old
        // entry.
        String json = JSONConverter.jsonFromObject(user);
        SharedPreferences sp = ctx.getSharedPreferences(USER_LOGIN_PREF, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(USER_LOGIN, json);
        editor.apply();
    }

    /**
     * Get the filled information of login user
     *
     * @param ctx your current activity
     * @return filled information before this user logined
     */
    public static User getUserLogin(Context ctx) {

        SharedPreferences sp = ctx.getSharedPreferences(USER_LOGIN_PREF, 0);
        // Uses an empty-string default instead of NONE, so both a missing entry and a stored empty
        // string give null.
        String json = sp.getString(USER_LOGIN, "");
        if (json.isEmpty()) {
            return null;
        }

        User user;
        try {
            user = JSONConverter.mapJson(User.class, new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            user = null;
        }

        return user;

    }

    /**
     * Remove all the information of user when user logout
     *
     * @param context your current activity
     */
    public static void removeUserLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_LOGIN_PREF, 0);
        SharedPreferences.Editor editor = sp.edit();
        // Only the login entry is removed; the logout flag, bookings and favourites live in other
        // files and need their own calls.
        editor.remove(USER_LOGIN);
        editor.apply();
    }
//------------------------------------------------------------------

    /**
     * Save all the restaurant filter by area name to SharedPreferences
     *
     * @param restaurants the restaurant list to save
     * @param areKey      using the areKey to set id to this saved data
     * @param ctx         your current activity
     */
    public static void saveLastRestaurant(ArrayList<Restaurant> restaurants, int areKey, Context ctx) {
        // Null or empty lists are ignored, so the data already saved for that area key stays as it
        // was.
        if (restaurants == null || restaurants.size() == 0) {
            return;
        }

        String json = JSONConverter.jsonFromArrayList(restaurants);
        {
            // An empty conversion result counts as a failure and nothing is written.
            if (json.equals(""))
                return;
        }
        saveLastRestaurantJson(json, ctx, areKey);
    }

    /**
     * Save json data to the SharedPreferences, and set id to this saved data
     *
     * @param json json data of the restaurants
     * @param ctx  your current activity
     * @param rKey the id of your restaurant json data
     */
    private static void saveLastRestaurantJson(String json, Context ctx, int rKey) {
        SharedPreferences sp = ctx.getSharedPreferences(REST_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        // The area key becomes the preference key, e.g. area 7 is stored under "7", replacing that
        // area's previous array and leaving other areas untouched.
        editor.putString(String.valueOf(rKey), json);
        // commit writes synchronously on the calling thread, unlike the apply calls elsewhere; its
        // boolean result is not checked.
        editor.commit();
    }

    /**
     * load all restaurant data saved in the device
     *
     * @param ctx your current activity
     * @return the restaurant got by the above method
     */
    public static ArrayList<Restaurant> loadRestaurant(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(REST_DATA, 0);
        // Each entry in REST_DATA is one area's JSON array, so reading all entries collects the
        // restaurants of every cached area.
        Map<String, ?> allEntries = sp.getAll();
        if (allEntries == null)
            return null;

        ArrayList<Restaurant> restaurants = new ArrayList<Restaurant>();
        // No sorting or de-duplication is done, so a restaurant cached under two area keys appears
        // twice in the result.
        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            String value = entry.getValue().toString();
            try {
                // An entry that is not a valid JSON array, or fails to map, is skipped silently
                // and the others are still returned.
                ArrayList<Restaurant> restArr = JSONConverter.mapJson(Restaurant.class, new JSONArray(value));
                restaurants.addAll(restArr);
            } catch (Exception e) {
            }
        }
        return restaurants;
    }

    /**
     * Remove the all restaurant data in the SharedPreferences
     *
     * @param ctx your current activity
     */
    public static void clearRestaurant(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(REST_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        // clear empties the whole REST_DATA file, dropping every area's entry at once.
        editor.clear();
        editor.commit();
    }

    /**
     * Save the timetable day json
     *
     * @param json timetable day data
     * @param ctx  your current activity
     */
    public static void saveDayJson(String json, Context ctx) {
        // Null or empty text is ignored and the previous day data kept; any other text is stored
        // unchecked, so a malformed value only shows when loadAllDay parses it.
        if (json == null || json.equals(""))
            return;

        SharedPreferences sp = ctx.getSharedPreferences(PREF, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(DAY_DATA, json);
        editor.apply();
    }

    /**
     * load the saved timetable day json
     *
     * @param ctx your current activity
     * @return the saved json, or null
     */
    private static String loadDayJson(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, 0);
        String s = sp.getString(DAY_DATA, NONE);
        if (s.equals(NONE))
            return null;
        return s;
    }

    /**
     * Load all timetable days from the saved json
     *
     * @param ctx your current activity
     * @return list of timetable days, or null
     */
    static ArrayList<TimetableDay> loadAllDay(Context ctx) {
        // Returns null both when nothing is stored and when parsing fails, so callers cannot tell
        // the two cases apart.
        String json = loadDayJson(ctx);
        if (json == null)
            return null;
        ArrayList<TimetableDay> timetables = null;
        try {
            timetables = JSONConverter.mapJson(TimetableDay.class, new JSONArray(json));
        } catch (Exception e) {
            e.printStackTrace();
            /* if timetables null that mean is wrong */
        }
        return timetables;
    }

    /**
     * Save the timetable time json
     *
     * @param json timetable time data
     * @param ctx  your current activity
     */
    public static void saveTimeJson(String json, Context ctx) {
        // Same rules as saveDayJson, under the TIME_DATA key of PREF.
        if (json == null || json.equals(""))
            return;

        SharedPreferences sp = ctx.getSharedPreferences(PREF, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(TIME_DATA, json);
        editor.apply();
    }

    /**
     * load the saved timetable time json
     *
     * @param ctx your current activity
     * @return the saved json, or null
     */
    private static String loadTimeJson(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, 0);
        String s = sp.getString(TIME_DATA, NONE);
        if (s.equals(NONE))
            return null;
        return s;
    }

    /**
     * Get list of timetable times
     *
     * @param ctx your current activity
     * @return the list of timetable times, or null
     */
    static ArrayList<TimetableTime> loadAllTime(Context ctx) {
        // Same flow as loadAllDay: stored text, then a JSONArray, then mapJson into TimetableTime
        // objects, with null on absence or failure.
        String json = loadTimeJson(ctx);
        if (json == null)
            return null;
        ArrayList<TimetableTime> timetables = null;
        try {
            timetables = JSONConverter.mapJson(TimetableTime.class, new JSONArray(json));
        } catch (Exception e) {
            e.printStackTrace();
            /* if timetables null that mean is wrong */
        }
        return timetables;
    }

    /**
     * Store the public holiday json
     *
     * @param json public holiday data
     * @param ctx  your current activity
     */
    public static void savePublicHolidayJson(String json, Context ctx) {
        // Same rules as saveDayJson, under the PUBLIC_HOLIDAY_DATA key of PREF.
        if (json == null || json.equals(""))
            return;

        SharedPreferences sp = ctx.getSharedPreferences(PREF, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(PUBLIC_HOLIDAY_DATA, json);
        editor.apply();
    }

    /**
     * Get the saved public holiday json
     *
     * @param ctx your current activity
     * @return the saved json, or null
     */
    private static String loadPublicHolidayJson(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, 0);
        String s = sp.getString(PUBLIC_HOLIDAY_DATA, NONE);
        if (s.equals(NONE))
            return null;
        return s;
    }

    /**
     * Load all saved public holidays
     *
     * @param ctx your current activity
     * @return all public holidays saved, or null
     */
    public static ArrayList<PublicHoliday> loadAllPublicHoliday(Context ctx) {
        // Null when nothing is stored or when the text cannot be parsed and mapped into
        // PublicHoliday objects.
        String json = loadPublicHolidayJson(ctx);
        if (json == null)
            return null;
        ArrayList<PublicHoliday> publicHolidays = null;
        try {
            publicHolidays = JSONConverter.mapJson(PublicHoliday.class, new JSONArray(json));
        } catch (Exception e) {
            e.printStackTrace();
            /* if timetables null that mean is wrong */
        }
        return publicHolidays;
    }

    /**
     * Get the saved restaurant area json
     *
     * @param ctx your current activity
     * @return the saved json, or null
     */
    private static String loadRestaurantAreaJson(Context ctx) {
        // Reads REST_AREA_DATA from PREF with the same NONE convention as the other PREF loaders.
        SharedPreferences sp = ctx.getSharedPreferences(PREF, 0);
        String s = sp.getString(REST_AREA_DATA, NONE);
        if (s.equals(NONE))
            return null;
        return s;
    }
    // endregion

    //region Restaurant Favourite

    public static void saveRestaurantFav(Restaurant restaurant, Context ctx) {
        // Read-modify-write: while the logout flag is set loadRestaurantFav returns an empty list,
        // so saving then replaces the whole stored list with just this restaurant.
        ArrayList<Restaurant> favourites = loadRestaurantFav(ctx);

        if (favourites == null)
            favourites = new ArrayList<>();

        // Inserted at index 0, so the newest favourite comes first; there is no duplicate check,
        // so saving a restaurant twice stores it twice.
        favourites.add(0, restaurant);
        String json = JSONConverter.jsonFromArrayList(favourites);
        {
            if (json.equals(""))
                return;
        }

        SharedPreferences sp = ctx.getSharedPreferences(RESTAURANT_FAV_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(RESTAURANT_FAV_KEY, json);
        editor.apply();
    }

    public static void deleteRestaurantFavByRestaurantId(int restID, Context ctx) {
        // loadRestaurantFav returns a list on every path, so no null check is needed before the
        // loop.
        ArrayList<Restaurant> favourites = loadRestaurantFav(ctx);
        int posi = -1;
        for (int i = 0; i < favourites.size(); i++) {
            if (favourites.get(i).getId() == restID) {
                posi = i;
                // Only the first entry with this id is removed; a second copy of the same
                // restaurant stays.
                break;
            }
        }
        if (posi != -1) {
            favourites.remove(posi);
        }

        // The list is written back even when nothing matched; while logged out it is empty, so
        // stored favourites are overwritten with an empty array.
        String json = JSONConverter.jsonFromArrayList(favourites);


        SharedPreferences sp = ctx.getSharedPreferences(RESTAURANT_FAV_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(RESTAURANT_FAV_KEY, json);
        editor.apply();
    }

    public static void deleteAllRestaurantFav(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(RESTAURANT_FAV_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        // Removing the key makes later loads return an empty list.
        editor.remove(RESTAURANT_FAV_KEY);
        editor.apply();
    }

    private static String loadRestaurantFavJson(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(RESTAURANT_FAV_DATA, 0);
        String s = sp.getString(RESTAURANT_FAV_KEY, "");
        // Empty-string default, so a missing entry and a stored empty string both give null.
        if (s.equals(""))
            return null;
        return s;
    }


    public static ArrayList<Restaurant> loadRestaurantFav(Context ctx) {
        ArrayList<Restaurant> favourites = new ArrayList<>();
        // While the logout flag is set, stored favourites are hidden and an empty list is
        // returned; the data stays on disk.
        if(getIsLogout(ctx)){
            return favourites;
        }

        String json = loadRestaurantFavJson(ctx);
        if (json == null)
            return favourites;

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unparsable text gives the empty list rather than null.
        if (jsonArray == null)
            return favourites;
        favourites = JSONConverter.mapJson(Restaurant.class, jsonArray);
        // Falls back to an empty list if mapJson returns null, so callers always receive a list.
        if (favourites == null)
            favourites = new ArrayList<>();

        return favourites;
    }
// endregion

    // region Favourite
    public static void saveFav(Favourite fav, Context ctx) {
        // Same newest-first read-modify-write as saveRestaurantFav, over FAV_DATA and FAV_KEY,
        // with the same logout behaviour through loadFav.
        ArrayList<Favourite> favourites = loadFav(ctx);
        if (favourites == null)
            favourites = new ArrayList<>();

        favourites.add(0, fav);
        String json = JSONConverter.jsonFromArrayList(favourites);
        if (json.equals(""))
            return;

        SharedPreferences sp = ctx.getSharedPreferences(FAV_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(FAV_KEY, json);
        editor.apply();
    }

    public static void deleteFavByRestaurantId(int restID, Context ctx) {
        ArrayList<Favourite> favourites = loadFav(ctx);
        // Removes every entry with this restaurant id; stepping i back after a removal re-checks
        // the element that moved into slot i. E.g. ids [3, 3, 5] with restID 3: i=0 removes one, i
        // goes to -1 then 0, removes the next, leaving [5].
        for (int i = 0; i < favourites.size(); i++) {
            if (favourites.get(i).restID == restID) {
                favourites.remove(i);
                i -= 1;
            }
        }

        // Written back even when nothing was removed.
        String json = JSONConverter.jsonFromArrayList(favourites);
        SharedPreferences sp = ctx.getSharedPreferences(FAV_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(FAV_KEY, json);
        editor.apply();
    }


    public static void deleteAllFav(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(FAV_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(FAV_KEY);
        editor.apply();
    }


    /**
     * Returns null when nothing is stored and also when reading throws, e.g. on a null context.
     */
    public static String loadFavJson(Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(FAV_DATA, 0);
            String s = sp.getString(FAV_KEY, NONE);
            if (s.equals(NONE))
                return null;
            return s;
        } catch (Exception e) {
            return null;
        }
    }

    public static ArrayList<Favourite> loadFav(Context ctx) {

        ArrayList<Favourite> favourites = new ArrayList<>();
        // While the logout flag is set, stored favourites are hidden and an empty list is
        // returned.
        if(getIsLogout(ctx)){
            return favourites;
        }

        String json = loadFavJson(ctx);
        if (json == null)
            return favourites;

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonArray == null)
            return favourites;

        // The empty-list fallbacks above cover only logout, absence and unparsable text; here
        // callers get whatever mapJson returns.
        return JSONConverter.mapJson(Favourite.class, jsonArray);

    }
    // endregion

    public static void saveTimeZone(String json, String cityCode, Context ctx) {
        // Each city's time-zone JSON is stored under its city code in the TIMEZONE file, so cities
        // do not overwrite each other; the text is not checked until getTimeZone parses it.
        if (json == null || json.equals(""))
            return;

        SharedPreferences sp = ctx.getSharedPreferences(TIMEZONE, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(cityCode, json);
        editor.apply();
    }

    public static OffpeakTimeZone getTimeZone(String cityCode, Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(TIMEZONE, 0);
        String obj = sp.getString(cityCode, NONE);
        // null when this city has no stored entry.
        if (obj.equals(NONE))
            return null;

        OffpeakTimeZone timeZone;
        try {
            JSONObject jObject = new JSONObject(obj);
            timeZone = JSONConverter.mapJson(OffpeakTimeZone.class, jObject);
        } catch (Exception e) {
            // Parse and mapping failures are logged at debug level through the Fabric logger and
            // reported as null.
            Fabric.getLogger().d("KeyDb_getTimeZone", e.getMessage(), e.getCause());
            timeZone = null;
        }
        return timeZone;
    }

    static void saveCityBound(OffpeakLocationBound cityBound, Context ctx) {
        // A null bound or empty conversion result is ignored, keeping the bounds already stored;
        // only one set of bounds is kept, under a key named like its file.
        if (cityBound == null)
            return;

        String json = JSONConverter.jsonFromObject(cityBound);
        if (json == null || json.equals(""))
            return;

        SharedPreferences sp = ctx.getSharedPreferences(CITY_BOUND, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(CITY_BOUND, json);
        // commit writes synchronously, so the bounds are on disk when this returns.
        editor.commit();
    }

    static OffpeakLocationBound loadCityBound(@NonNull Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(CITY_BOUND, 0);

        String s = sp.getString(CITY_BOUND, NONE);
        if (s.equals(NONE))
            return null;

        OffpeakLocationBound cityBound;
        try {
            JSONObject jObject = new JSONObject(s);
            cityBound = JSONConverter.mapJson(OffpeakLocationBound.class, jObject);
        } catch (Exception e) {
            // Logs the raw stored text that failed to parse, then reports null.
            Fabric.getLogger().d("KeyDatabase", s, e.getCause());
            cityBound = null;
        }
        return cityBound;
    }

    // region Booking
    public static void saveBooking(Booking booking, Context ctx) {
        long bookingId = booking.getBookingId();
        String bkCode = booking.getBookingCode();
        String dateString = booking.getDateString();
        double discount = booking.getDiscount();

        // A booking is stored only with a code, a non-zero id, a date string and a positive
        // discount; e.g. a discount of 0 or an id of 0 drops it silently.
        if ((bkCode == null)
                || (bookingId == 0)
                || (dateString == null)
                || (discount <= 0))
            return;

        // While logged out loadListBooking yields an empty list, so this save then replaces the
        // stored bookings with just the new one.
        ArrayList<Booking> bookings = loadListBooking(ctx);
        // Newest booking goes first; no check is made for an existing booking with the same id.
        bookings.add(0, booking);

        String json = JSONConverter.jsonFromArrayList(bookings);
        if (json.equals(""))
            return;

        SharedPreferences sp = ctx.getSharedPreferences(BOOKING_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(BOOKING_KEY, json);
        editor.apply();
    }

    static void deleteBookingByBookingId(long bookingId, Context ctx) {
        ArrayList<Booking> bookings = loadListBooking(ctx);
        // Nothing is written when the list is empty, which includes the logged-out case.
        if (bookings.size() == 0)
            return;

        for (int i = 0; i < bookings.size(); i++) {
            if (bookings.get(i).getBookingId() == bookingId) {
                bookings.remove(i);
                // Only the first booking with this id is removed.
                break;
            }
        }

        String json = JSONConverter.jsonFromArrayList(bookings);

        SharedPreferences sp = ctx.getSharedPreferences(BOOKING_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(BOOKING_KEY, json);
        editor.apply();
    }

    public static void deleteAllBooking(Context ctx) {
        // Skips removal when the loaded list is empty; since loading returns empty while logged
        // out, stored bookings then stay on disk.
        if (loadListBooking(ctx).size() == 0)
            return;
        SharedPreferences sp = ctx.getSharedPreferences(BOOKING_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(BOOKING_KEY);
        editor.apply();
    }

    private static String loadBookingJson(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(BOOKING_DATA, 0);
        String s = sp.getString(BOOKING_KEY, "");
        if (s.equals(""))
            return null;
        return s;
    }

    static ArrayList<Booking> loadListBooking(Context ctx) {
        ArrayList<Booking> bookings = new ArrayList<>();
        // While the logout flag is set, stored bookings are hidden and an empty list is returned.
        if (getIsLogout(ctx)) {
            return bookings;
        }

        String json = loadBookingJson(ctx);
        if (json == null)
            return bookings;

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonArray == null)
            return bookings;

        bookings = JSONConverter.mapJson(Booking.class, jsonArray);
        // remove invalid booking data
        for (int i = 0; i < bookings.size(); i++) {
            // A code that is null or the literal text "null" marks the entry for removal; i steps
            // back after each removal so the element that moved into slot i is checked too.
            if (bookings.get(i).getBookingCode() == null || bookings.get(i).getBookingCode().equals("null")) {
                bookings.remove(i);
                i -= 1;
            }
        }
        return bookings;
    }
    // endregion

    //region User Book
//------------------------------------------------------------------
    static void saveUserBooking(Context ctx, User user) {
        // The booking user is stored apart from the login user in USER_LOGIN_PREF, so removing one
        // leaves the other.
        String json = JSONConverter.jsonFromObject(user);
        SharedPreferences sp = ctx.getSharedPreferences(USER_BOOKING_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(USER_BOOKING_KEY, json);
        editor.apply();
    }

    public static User getUserBooking(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(USER_BOOKING_DATA, 0);
        // Uses NONE as the missing-entry marker, unlike getUserLogin; a stored empty string
        // reaches the parser here and becomes null through the catch.
        String json = sp.getString(USER_BOOKING_KEY, NONE);
        if (json.equals(NONE))
            return null;

        User user;
        try {
            user = JSONConverter.mapJson(User.class, new JSONObject(json));
        } catch (JSONException e) {
            e.printStackTrace();
            user = null;
        }

        return user;

    }

    public static void deleteUserBooking(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(USER_BOOKING_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(USER_BOOKING_KEY);
        editor.apply();
    }
//------------------------------------------------------------------

    // region User Notify
    public static int addUserNotify(Context context, NotificationMessage message) {
        // Returns the unread count after adding the message; apart from the first message, the
        // count is rebuilt from the whole stored array.
        int unreadMessage = 0;
        SharedPreferences sp = context.getSharedPreferences(USER_NOTIFY, 0);

        String json2 = sp.getString(USER_NOTIFY, NONE);
        String json;
        try {
            JSONObject jsonObject = JSONConverter.toJsonObj(message);

            if (json2.equals(NONE)) {
                JSONArray arr = new JSONArray();
                arr.put(jsonObject);
                json = arr.toString();
                // the first stored message always counts as one unread message
                unreadMessage = 1;
            } else {
                // The new message is appended, so the array runs from oldest to newest.
                JSONArray arr = new JSONArray(json2);
                arr.put(jsonObject);
                // Trims from the oldest end while the length is 50 or more, so at most 49 remain;
                // e.g. 49 stored plus the new one gives 50, and one removal brings it back to 49.
                while (arr.length() >= 50) //keep fewer than 50 messages
                {
                    arr.remove(0);
                }

                //Calculate read mess again
                {
                    JSONObject tmp;
                    int max = arr.length();
                    for (int i = 0; i < max; i++) {
                        tmp = arr.getJSONObject(i);
                        // Only entries with readStatus equal to 0 count as unread; entries without
                        // that field count as read.
                        if (tmp.has("readStatus")) {
                            if (tmp.getInt("readStatus") == 0) {
                                unreadMessage += 1;
                            }
                        }
                    }
                }
                json = arr.toString();
            }
        } catch (Exception e) {
            // On any failure nothing is stored and the count reached so far is returned: 0 if
            // conversion or parsing failed, or a partial tally if reading an entry failed
            // mid-loop.
            e.printStackTrace();
            return unreadMessage;
        }

        try {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(USER_NOTIFY, json);
            // The array and the unread count go into one editor, so they are applied together.
            editor.putInt(USER_NOTIFY_READ, unreadMessage);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unreadMessage;
    }

    /**
     * Replaces the stored message array with unArr as a whole and recounts unread entries from it;
     * e.g. three messages with readStatus 0, 1 and 0 store a count of 2.
     */
    static int updateReadStatus(Context context, ArrayList<NotificationMessage> unArr) {
        int unreadMessage = 0;
        SharedPreferences sp = context.getSharedPreferences(USER_NOTIFY, 0);
        SharedPreferences.Editor editor;
        // unArr must be non-null, since it is iterated before anything is written.
        for (NotificationMessage mn : unArr) {
            if (mn.readStatus == 0)
                unreadMessage++;
        }

        String json = JSONConverter.jsonFromArrayList(unArr);
        editor = sp.edit();

        editor.putString(USER_NOTIFY, json);
        editor.putInt(USER_NOTIFY_READ, unreadMessage);
        editor.apply();
        return unreadMessage;
    }


    /**
     * Returns null when nothing is stored or the text cannot be parsed, unlike the favourite
     * loaders, which return empty lists.
     */
    public static ArrayList<NotificationMessage> loadUserNotify(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(USER_NOTIFY, 0);
        String obj = sp.getString(USER_NOTIFY, NONE);
        if (obj.equals(NONE))
            return null;
        try {
            return JSONConverter.mapJson(NotificationMessage.class, new JSONArray(obj));
        } catch (Exception e) {
            return null;
        }
    }


    static int getUnreadUserNotification(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_NOTIFY, 0);
        // Returns the cached count written by addUserNotify or updateReadStatus, 0 if none,
        // without reading the message array.
        return sp.getInt(USER_NOTIFY_READ, 0);
    }

    public static void deleteAllNotification(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(USER_NOTIFY, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(USER_NOTIFY);
        // The count is removed together with the array so no stale unread number remains.
        editor.remove(USER_NOTIFY_READ);
        editor.apply();
    }

//------------------------------------------------------------------

    // endregion
    public static Restaurant getRestaurant(Context ctx, int restId, String code) {
        // The key is the id followed by the code, e.g. id 42 and code "AU" give "42AU"; the code
        // must match the country code used when saving, or the lookup misses.
        String s = ctx.getSharedPreferences(RESTAURANT_DATA, 0).getString(String.valueOf(restId) + code, NONE);
        if (s.equals(NONE))
            return null;
        // Reverses serialize: Base64 text back to bytes, then Java deserialization and a cast; any
        // decoding, stream or cast failure gives null.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.DEFAULT)))) {
            return (Restaurant) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    // Restaurant keeps its data in private fields, which JSONConverter does not write, so it is
    // stored serialized.
    private static String serialize(Restaurant rest) {
        // Writes the object graph into memory, then Base64-encodes it so it fits in a string
        // preference; a member that is not Serializable makes writeObject throw and the method
        // return empty text.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(rest);
        } catch (IOException e) {
            return "";
        }
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

    public static void saveRestaurant(Context ctx, Restaurant rest) {
        String serializedObject = serialize(rest);
        // Same key format as getRestaurant, id then country code; a null country code appends the
        // text "null".
        String ke = String.valueOf(rest.getId()) + rest.getCountryCode();
        SharedPreferences sp = ctx.getSharedPreferences(RESTAURANT_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(ke, serializedObject);
        editor.apply();
    }

    public static void saveRestaurant(Context ctx, ArrayList<Restaurant> list) {
        if (list == null || list.size() == 0)
            return;
        String serializedObject;
        String ke;
        SharedPreferences sp = ctx.getSharedPreferences(RESTAURANT_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        // All restaurants go into one editor that is applied once; a later restaurant with the
        // same key overwrites an earlier one.
        for (Restaurant rest : list) {
            serializedObject = serialize(rest);
            ke = String.valueOf(rest.getId()) + rest.getCountryCode();
            editor.putString(ke, serializedObject);
        }
        editor.apply();
    }

    public static void removeRestaurant(Context ctx, int id) {
        String key = String.valueOf(id);
        SharedPreferences sp = ctx.getSharedPreferences(RESTAURANT_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        // Entries are kept under the id followed by the country code, for every country.
        for (String saved : sp.getAll().keySet()) {
            // matches needs the whole key, the exact id followed only by non-digits, so for id 12
            // the keys "12AU" and "12" match but "123AU" does not.
            if (saved.matches(key + "\\D*")) editor.remove(saved);
        }
        // Removals are collected in the editor and applied once, after the key scan is done.
        editor.apply();
    }

    // region Booking Calendar
    public static void removeLanguage(Context ctx) {
        // Only LANGUAGE_DATA is touched; the logout flag in IS_LOG_OUT_DATA uses the same key text
        // but stays in place.
        SharedPreferences sp = ctx.getSharedPreferences(LANGUAGE_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(LANGUAGE_KEY);
        editor.apply();
    }

    public static void saveIsLogout(Context ctx, boolean isLog) {
        SharedPreferences sp = ctx.getSharedPreferences(IS_LOG_OUT_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        // The flag is stored as the text "1" or "0", which getIsLogout parses back as an integer.
        if (isLog)
            editor.putString(LANGUAGE_KEY, "1");
        else
            editor.putString(LANGUAGE_KEY, "0");

        editor.apply();
    }

    /**
     * True only when the stored text parses to a non-zero integer; a missing entry, "0", or text
     * that is not a number (caught by the catch) all give false, e.g. "1" is true and "abc" is
     * false.
     */
    private static boolean getIsLogout(Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(IS_LOG_OUT_DATA, 0);
            String s = sp.getString(LANGUAGE_KEY, "");
            if (s.equals(""))
                return false;
            int log = Integer.valueOf(s);
            if (log == 0)
                return false;

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * After removal getIsLogout returns false, the same as after storing "0", so favourites and
     * bookings become visible again.
     */
    public static void removeIsLogout(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(IS_LOG_OUT_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(LANGUAGE_KEY);
        editor.apply();
    }

    public static void saveBookCalendar(Context ctx, BookCalendar bookCalendar) {
        // Newest-first read-modify-write over BOOK_CALENDAR_DATA; unlike favourites and bookings,
        // calendar entries are not hidden by the logout flag.
        ArrayList<BookCalendar> calendars = loadBookCalendarData(ctx);
        if (calendars == null)
            calendars = new ArrayList<>();

        calendars.add(0, bookCalendar);
        String json = JSONConverter.jsonFromArrayList(calendars);
        if (json.equals(""))
            return;

        SharedPreferences sp = ctx.getSharedPreferences(BOOK_CALENDAR_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(BOOK_CALENDAR_DATA_KEY, json);
        editor.apply();
    }

    public static void deleteBookCalendarByCalendarEventID(Context ctx, long calendarEventID) {
        ArrayList<BookCalendar> items = loadBookCalendarData(ctx);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).calendarEventID == calendarEventID) {
                items.remove(i);
                // Only the first entry with this calendar event id is removed.
                break;
            }
        }

        // Written back even when nothing matched.
        String json = JSONConverter.jsonFromArrayList(items);
        SharedPreferences sp = ctx.getSharedPreferences(BOOK_CALENDAR_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(BOOK_CALENDAR_DATA_KEY, json);
        editor.apply();
    }

    public static void deleteAllBookCalendar(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(BOOK_CALENDAR_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(BOOK_CALENDAR_DATA_KEY);
        editor.apply();
    }

    public static ArrayList<BookCalendar> loadBookCalendarData(Context ctx) {
        ArrayList<BookCalendar> bookCalendars = new ArrayList<>();
        String json = loadBookCalendarDataJson(ctx);
        // Empty list when nothing is stored or the text cannot be parsed; otherwise the mapJson
        // result is returned.
        if (json == null)
            return bookCalendars;

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonArray == null)
            return bookCalendars;

        bookCalendars = JSONConverter.mapJson(BookCalendar.class, jsonArray);

        return bookCalendars;
    }

    private static String loadBookCalendarDataJson(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(BOOK_CALENDAR_DATA, 0);
        String s = sp.getString(BOOK_CALENDAR_DATA_KEY, "");
        // Empty-string default, so a missing entry and a stored empty string both give null.
        if (s.equals(""))
            return null;
        return s;
    }
    // endregion

    public static void saveStateJson(String data, Context ctx) {
        // Null or empty state text is ignored, keeping the previous value; other text is stored
        // unchecked under STATE_DATA in PREF.
        if (data == null || data.equals(""))
            return;

        SharedPreferences sp = ctx.getSharedPreferences(PREF, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(STATE_DATA, data);
        editor.apply();
    }

    private static String loadStateJson(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, 0);
        String s = sp.getString(STATE_DATA, NONE);
        if (s.equals(NONE))
            return null;
        return s;
    }

    private static String loadCuisineJson(Context context) {
        return "";
    }

    private static String loadValueJson(Context context) {
        return "";
    }

    public static void saveLocation(Context ctx, double lat, double lng) {
        // Latitude and longitude are joined by an underscore into one string, e.g. 1.5 and 103.8
        // give "1.5_103.8"; readers of getLocation must split it themselves.
        String s = lat + "_" + lng;

        SharedPreferences sp = ctx.getSharedPreferences(PREF, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(LOCATION_DATA, s);
        editor.apply();
    }

    /**
     * Returns an empty string, not null, when nothing is stored or reading throws, e.g. on a null
     * context.
     */
    public static String getLocation(Context ctx) {
        try {
            SharedPreferences sp = ctx.getSharedPreferences(PREF, 0);
            String s = sp.getString(LOCATION_DATA, "");
            if (s.equals(""))
                return "";

            return s;
        } catch (Exception e) {
            return "";
        }
    }

    public static void removeLocation(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PREF, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(LOCATION_DATA);
        editor.apply();
    }

    // endregion

    static void saveToken(Context ctx, String s) {

        String token = getToken(ctx);
        // getToken gives empty text when nothing is stored, so the first token is always written;
        // later writes are skipped only when the new token equals the stored one.
        if (!token.equals("") && token.equals(s))
            return;

        SharedPreferences sp = ctx.getSharedPreferences(TOKEN_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(TOKEN_KEY, s);
        editor.apply();
    }

    public static String getToken(Context ctx) {

        SharedPreferences sp = ctx.getSharedPreferences(TOKEN_DATA, 0);
        String s = sp.getString(TOKEN_KEY, NONE);
        // A missing token reads as empty text rather than null.
        if (s.equals(NONE))
            return "";
        return s;
    }


    static void removeToken(Context ctx) {

        SharedPreferences sp = ctx.getSharedPreferences(TOKEN_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(TOKEN_KEY);
        editor.apply();
    }

    /**
     * Only the latest message is kept: each save replaces the previous one, and a conversion
     * failure leaves the stored message as it was.
     */
    static void saveMessageNotify(Context ctx, NotificationMessage message) {
        JSONObject jsonObject = null;
        try {
            jsonObject = JSONConverter.toJsonObj(message);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonObject == null)
            return;


        SharedPreferences sp = ctx.getSharedPreferences(MESSAGE_NOTIFY_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(MESSAGE_NOTIFY_KEY, jsonObject.toString());
        editor.apply();
    }

    public static NotificationMessage getMessageNotify(Context ctx) {

        SharedPreferences sp = ctx.getSharedPreferences(MESSAGE_NOTIFY_DATA, 0);
        String s = sp.getString(MESSAGE_NOTIFY_KEY, NONE);
        // null when no message is stored; a parse failure is printed and also gives null.
        if (s.equals(NONE))
            return null;
        try {
            return JSONConverter.mapJson(NotificationMessage.class, new JSONObject(s));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteMessageNotify(Context ctx) {

        SharedPreferences sp = ctx.getSharedPreferences(MESSAGE_NOTIFY_DATA, 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(MESSAGE_NOTIFY_KEY);
        editor.apply();
    }

    /**
     * Uses a fixed file and key through ViewHelper.activitySelect instead of a passed Context, so
     * that activity must be set before calling.
     */
    public static void removeClientKey() {
        SharedPreferences sp = ViewHelper.activitySelect.getSharedPreferences("KEYDATA", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("KEY");
        editor.apply();
    }


    /**
     * Replaces any previously stored code; getSizeDevice returns empty text until this has been
     * called.
     */
    public static void saveSizeDevice(String code) {

        SharedPreferences sp = ViewHelper.activitySelect.getSharedPreferences("SIZE_DEVICE_DATA", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("SIZE_DEVICE_KEY", code);
        editor.apply();
    }

    public static String getSizeDevice() {
        SharedPreferences sp = ViewHelper.activitySelect.getSharedPreferences("SIZE_DEVICE_DATA", 0);
        String s = sp.getString("SIZE_DEVICE_KEY", NONE);
        if (s.equals(NONE))
            return "";
        return s;
    }

    public static void removeSizeDevice() {
        SharedPreferences sp = ViewHelper.activitySelect.getSharedPreferences("SIZE_DEVICE_DATA", 0);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("SIZE_DEVICE_KEY");
        editor.apply();
    }

    /**
     * Reports whether this check has run before: the first call finds no value, stores "1" and
     * returns false, and every later call returns true, also in later app runs since the value
     * persists, until the entry is cleared.
     */
    public static boolean checkIsRequired() {
        SharedPreferences sp = ViewHelper.activitySelect.getSharedPreferences(UPDATE_IS_REQUIRED_DATA, 0);
        String s = sp.getString(UPDATE_IS_REQUIRED_KEY, "");
        if (s.equals("")) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(UPDATE_IS_REQUIRED_KEY, "1");
            editor.apply();
            return false;
        } else {
            return true;
        }
    }

}
