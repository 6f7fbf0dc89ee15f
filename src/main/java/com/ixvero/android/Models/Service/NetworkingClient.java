/*
 * Wraps the app's backend calls in one lazily created singleton that sends Volley requests to a
 * base URL chosen from the build type and a stored dev-mode preference. Each public method fills a
 * HashMap of parameters. objectRequest or arrayRequest then turns that map into a query string for
 * GET or a JSON body for POST, queues the request, and routes the reply to a private
 * JSONObjectListener or JSONArrayListener. Those inner listeners parse the JSON into model objects
 * and pass either a result or a status code with a message to the caller's Networking*Listener.
 * The static baseUrl and the singleton's request queue are shared by all calls, and some replies
 * also update state held by ServiceHost.
 */
package com.ixvero.android.Models.Service;

import android.content.SharedPreferences;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixvero.android.MPView.LanguageAssistant;
import com.ixvero.android.Models.AmazonImage;
import com.ixvero.android.Models.AppBanner;
import com.ixvero.android.Models.Booking;
import com.ixvero.android.Models.Favourite;
import com.ixvero.android.Models.Filter;
import com.ixvero.android.Models.LocationSearch;
import com.ixvero.android.Models.Recommendation;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.Restaurant.RestaurantTimetable;
import com.ixvero.android.Models.SearchItem;
import com.ixvero.android.Models.SearchKeyWord;
import com.ixvero.android.Models.Theme;
import com.ixvero.android.Models.TimeSlot;
import com.ixvero.android.Models.User;
import com.ixvero.android.Models.Voucher;
import com.ixvero.android.R;
import com.ixvero.android.activity.OPBaseActivity;
import com.ixvero.android.activity.OffpeakApplication;
import com.ixvero.android.controller.UserController;

import io.fabric.sdk.android.InitializationException;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers reach this class through sharedInstance. The private constructor only picks baseUrl, and
 * the queue is attached afterwards in sharedInstance, so an instance built any other way would
 * have a null requestQueue and fail on its first request.
 */
public class NetworkingClient {

    /**
     * Holds the single client once sharedInstance has run. It is null before the first call.
     */
    private static NetworkingClient instance;

    /**
     * Volley queue created with the application context in sharedInstance. Both request helpers
     * add to it, and Volley delivers their listener callbacks on the main thread.
     */
    private RequestQueue requestQueue;

    /**
     * Static prefix placed before almost every endpoint path. It ends with a slash, so paths such
     * as "favourite" are appended directly. It stays null until the constructor runs, which
     * happens on the first sharedInstance call.
     */
    public static String baseUrl;

    private NetworkingClient() {
        // The preference is read only here. Changing the dev-mode setting later does not alter
        // baseUrl while this instance lives.
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(OffpeakApplication.getContext());

        // Both sides of this comparison are the same literal, so this branch runs and the
        // production host becomes the starting value.
        if ("release".contentEquals("release")) {
            baseUrl = "https://api.example/v1/";
        } else if ("release".contentEquals("debug")) {
            baseUrl = "https://api-staging.example/v1/";
        }

        // Only an explicitly stored value overrides the choice above. true selects the staging
        // host and false the production host. With no stored key, the earlier value stays.
        if (mSharedPreferences.contains(OPBaseActivity.DEV_MODE_PREF)) {
            boolean devMode = mSharedPreferences.getBoolean(OPBaseActivity.DEV_MODE_PREF, false);
            baseUrl = devMode ? "https://api-staging.example/v1/" : "https://api.example/v1/";
        }
    }

    /**
     * Creates the client on first use and attaches the request queue right after the constructor,
     * so the returned instance always has a queue.
     */
    public static NetworkingClient sharedInstance() {
        if(instance == null) {
            instance = new NetworkingClient();
            instance.requestQueue = Volley.newRequestQueue(OffpeakApplication.getContext());
        }
        return instance;
    }

    /**
     * Sends one request whose reply must be a JSON object. params is used only for GET (query
     * string) or POST (JSON body), so a null map sends neither. The success path still checks the
     * body for "error_message". The failure path derives the status and message from the Volley
     * error and its body. listener may be null, which makes the call fire-and-forget.
     */
    private void objectRequest(@NonNull final RequestMethod requestMethod, @NonNull String url, @Nullable HashMap<String, Object> params, final @Nullable JSONObjectListener listener) {
        JSONObject jsonBody = null;

        // GET parameters are rewritten into the URL. POST parameters become the JSON body, and the
        // URL is left untouched.
        if (requestMethod == RequestMethod.GET && params != null) {
            url = formGETUrl(url, params);
        } else if (requestMethod == RequestMethod.POST && params != null) {
            jsonBody = formJSONBody(params);
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(requestMethod.toInt(), url, jsonBody, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply with a success status that carries "error_message" is still reported
                    // as a failure, with the fixed code 405 (HTTP_BAD_METHOD) and the server's
                    // text. The return keeps onSuccess from also firing.
                    if (response.has("error_message")) {
                        String errorMessage = response.getString("error_message");
                        if (listener != null) {
                            listener.onError(HttpURLConnection.HTTP_BAD_METHOD, errorMessage);
                        }
                        return;

                    }
                } catch (Exception e) {

                }

                // If reading "error_message" throws, the exception is swallowed above and the
                // whole response reaches onSuccess unchanged.
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A missing networkResponse means no HTTP reply arrived, for example on a timeout
                // or lost connection. Status 504 is reported in that case.
                int statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }

                // Message precedence: the fixed default, then Volley's own message when present,
                // then a field read from the error body below.
                String errorMessage = "An error has occurred.";
                if (error.getMessage() != null) {
                    errorMessage = error.getMessage();
                }

                try {
                    // Example: a 422 reply with body {"message":"Email taken"} yields onError(422,
                    // "Email taken"). A body holding only "strError" is translated through
                    // ServiceHost.getErrorContent. With no HTTP body at all, the localized
                    // no_internet_message is sent with the status set above, usually 504, and the
                    // method returns early.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        String responseBody;

                        responseBody = new String(error.networkResponse.data);
                        JSONObject data = new JSONObject(responseBody);
                        if (data.has("message")) {
                            errorMessage = data.getString("message");
                        } else if (data.has("error_message")) {
                            errorMessage = data.getString("error_message");
                        } else if (data.has("strError")) {
                            String strError = data.getString("strError");
                            errorMessage = ServiceHost.getErrorContent(strError);
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(statusCode, OffpeakApplication.getContext().getString(R.string.no_internet_message));
                        }
                        return;
                    }
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                } catch (JSONException e) {
                    // A body that is not JSON object text throws JSONException, which is only
                    // logged. The message chosen before the parse attempt is then kept.
                    e.printStackTrace();
                }

                if (listener != null) {
                    listener.onError(statusCode, errorMessage);
                }
            }
        });

        // An internetRefresh notification is posted for every request just before it is queued,
        // whatever the outcome turns out to be.
        NotificationCenterObserver.postNotification(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.internetRefresh, null);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Same parameter handling as objectRequest, but the reply must be a top-level JSON array, read
     * through OPJsonArrayRequest, which still takes a JSONObject body. The error path is simpler:
     * no body parsing and no no-internet text. The status is the HTTP code or 504, and the message
     * is Volley's or the fixed default.
     */
    private void arrayRequest(@NonNull final RequestMethod requestMethod, @NonNull String url, @Nullable HashMap<String, Object> params, final @Nullable JSONArrayListener listener) {
        JSONObject jsonBody = null;

        if (requestMethod == RequestMethod.GET && params != null) {
            url = formGETUrl(url, params);
        } else if (requestMethod == RequestMethod.POST && params != null) {
            jsonBody = formJSONBody(params);
        }

        OPJsonArrayRequest jsonArrayRequest = new OPJsonArrayRequest(requestMethod.toInt(), url, jsonBody, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (listener != null) {
                    listener.onSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int statusCode = HttpURLConnection.HTTP_GATEWAY_TIMEOUT;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }

                String errorMessage = "An error has occurred.";
                if (error.getMessage() != null) {
                    errorMessage = error.getMessage();
                }

                if (listener != null) {
                    listener.onError(statusCode, errorMessage);
                }
            }
        });


        // The policy gives a 20000 ms timeout and zero retries, and retry rethrows the error, so
        // Volley gives up after the first attempt. A slow endpoint fails after about 20 seconds.
        // Only array requests get this policy; object requests keep Volley's default.
        RetryPolicy retryPolicy = new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 20000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 0;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        };

        jsonArrayRequest.setRetryPolicy(retryPolicy);

        NotificationCenterObserver.postNotification(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.internetRefresh, null);
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * UTF-8 is always supported on the platform, so the wrapped exception is not expected.
     * URLEncoder turns spaces into "+" and reserved characters into percent escapes, so "Kuala
     * Lumpur" becomes "Kuala+Lumpur".
     */
    private String urlEncodeUTF8(String s) {
        try {
            return URLEncoder.encode(s,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * The parameter named baseUrl shadows the static field and holds the full endpoint URL.
     */
    private String formGETUrl(@NonNull String baseUrl, @NonNull HashMap<String, Object> map) {
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("?");

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // "&" is added only once something follows "?". Example: endpoint ".../coupon" with
            // {page=2, user_id=7} gives ".../coupon?page=2&user_id=7", with key order following
            // HashMap iteration. An empty map leaves a trailing "?", and a null value throws
            // NullPointerException at toString.
            if (sb.length() > baseUrl.length() + 1) {
                sb.append("&");
            }
            sb.append(String.format("%s=%s", urlEncodeUTF8(entry.getKey()), urlEncodeUTF8(entry.getValue().toString())));
        }

        return sb.toString();
    }

    /**
     * Copies the entries into a flat JSONObject. Values that are already a JSONArray or JSONObject
     * stay nested, as sendTracking relies on.
     */
    private JSONObject formJSONBody(@NonNull HashMap<String, Object> map) {
        JSONObject jsonObject = new JSONObject();

        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                // With the platform's org.json, putting a null value removes the key, so null
                // parameters are simply absent from the body. A value JSONObject rejects, such as
                // a NaN double, is logged and skipped.
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return jsonObject;
    }

    /**
     * Country code of the country LocationClient currently holds. It supplies country_code for
     * most list endpoints.
     */
    private String defaultCountryCode() {
        return LocationClient.sharedInstance().getCountry().countryCode();
    }

    /**
     * Returns an adapter that logs an analytics event chosen by mode (codes listed below), parses
     * each array element into a Restaurant and passes the list on. page appears only in the event
     * label. Mode 4 and any other unlisted value share the special-theme event, which carries no
     * page number.
     */
    private JSONArrayListener restaurantResultsProcessor(final @NonNull NetworkingArrayListener<Restaurant> listener, final int mode, final int page) {
        // 0 - favourite
        // 1 - nearby
        // 2 - hotpick
        // 3 - trending
        // 4 - special themes

        return new JSONArrayListener() {
            @Override
            public void onSuccess(@NonNull JSONArray response) {
                if (mode == 0) {
                    ServiceHost.handleEventTrackingAnalytics("FavouriteRestaurantListFragment", "Favourite-Restaurant-Page-Loaded", ("Favourite-Restaurant-Page-" + page));
                } else if (mode == 1) {
                    ServiceHost.handleEventTrackingAnalytics("HomeFragment", "Nearest-Restaurant-Page-Loaded", ("Nearest-Restaurant-Page-" + page));
                } else if (mode == 2) {
                    ServiceHost.handleEventTrackingAnalytics("HomeFragment", "Hot-Picks-Restaurant-Page-Loaded", ("Hot-Picks-Restaurant-Page-" + page));
                } else if (mode == 3) {
                    ServiceHost.handleEventTrackingAnalytics("HomeFragment", "Trending-Restaurant-Page-Loaded", ("Trending-Restaurant-Page-" + page));
                } else {
                    ServiceHost.handleEventTrackingAnalytics("HomeFragment", "Special-Theme-Restaurant-Loaded", "Special-Theme-Restaurant-All-Loaded");
                }


                // An element whose Restaurant construction throws JSONException is logged and left
                // out, so the list can be shorter than the response array. An empty array gives an
                // empty list, not an error.
                ArrayList<Restaurant> items = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject jsonObject = null;
                    Restaurant item = null;

                    try {
                        jsonObject = response.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        item = new Restaurant(jsonObject, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (item != null) {
                        items.add(item);
                    }
                }
                listener.onSuccess(items);
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        };
    }

    /**
     * Maps the whole array at once with JSONConverter. A null result from the mapper becomes
     * onError with 400 and "Unknown Error".
     */
    private JSONArrayListener searchResultsProcessor(final @NonNull NetworkingArrayListener<SearchItem> listener) {
        return new JSONArrayListener() {
            @Override
            public void onSuccess(@NonNull JSONArray response) {
                ArrayList<SearchItem> items = JSONConverter.mapJson(SearchItem.class, response);
                if (items != null) {
                    listener.onSuccess(items);
                } else {
                    listener.onError(HttpURLConnection.HTTP_BAD_REQUEST, "Unknown Error");
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        };
    }

    /**
     * Shared by createFavourite and removeFavourite. After mapping the reply, bannerUrl, lat, lng
     * and restName are overwritten with the values from the Favourite the caller sent, so those
     * fields always match the request whatever the reply held. A null mapping gives 404.
     */
    private JSONObjectListener editFavouriteProcessor(final Favourite favourite, final @NonNull NetworkingObjectListener<Favourite> listener) {
        return new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                Favourite item = JSONConverter.mapJson(Favourite.class, response);
                if (item != null) {
                    item.bannerUrl = favourite.bannerUrl;
                    item.lat = favourite.lat;
                    item.lng = favourite.lng;
                    item.restName = favourite.restName;

                    listener.onSuccess(item);
                } else {
                    listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        };
    }

    /**
     * Needs a current location from LocationClient, because its latitude and longitude are read
     * with no null check. page is sent as given, not plus one as in the nearby, trending and
     * hot-pick calls, and mode 0 selects the favourite analytics event.
     */
    public void getUserFavouriteRestaurants(User user, final int page, final NetworkingArrayListener<Restaurant> listener) {
        Location mCurrentLocation = LocationClient.sharedInstance().getUserLocation();

        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", user.userId);
        params.put("lat", mCurrentLocation.getLatitude());
        params.put("lon", mCurrentLocation.getLongitude());
        params.put("page", page);

        arrayRequest(RequestMethod.GET, baseUrl + "favourite", params, restaurantResultsProcessor(listener, 0, page));
    }

    /**
     * The lng argument is sent under "lon". Callers count pages from 0 and this endpoint from 1,
     * so page 0 is sent as 1, and the same shifted number labels the analytics event. Filter
     * values are added only for a non-null, active filter.
     */
    public void getNearbyRestaurants(double lng, double lat, Filter filter, final int page, final NetworkingArrayListener<Restaurant> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("lon", lng);
        params.put("lat", lat);
        params.put("page", page + 1);
        if (filter != null && filter.isActive()) {
            // Dietary is sent only when it is not "all" and the country is Malaysia or Singapore.
            // Discount type is sent only for Malaysia or Thailand. The other filtered calls use
            // the same country gates.
            if (filter.getDietary() != Filter.Dietary.all && (LocationClient.sharedInstance().getCountry() == LocationClient.Country.MALAYSIA || LocationClient.sharedInstance().getCountry() == LocationClient.Country.SINGAPORE)) {
                params.put("listResType", filter.getDietaryString());
            }

            params.put("cuisines_ids", filter.getCuisinesIds());
            params.put("states_ids", filter.getStatesIds());
            params.put("minimum_discount", filter.getMinimumDiscount());
            if (LocationClient.sharedInstance().getCountry() == LocationClient.Country.MALAYSIA || LocationClient.sharedInstance().getCountry() == LocationClient.Country.THAILAND) {
                params.put("discount_type", filter.getDiscountType().getInt());
            }
        }

        // The logged-in user is read from KeyDatabase here. user_id is added only when one exists,
        // so anonymous requests omit it.
        User user = KeyDatabase.getUserLogin(OffpeakApplication.getContext());
        if (user != null) {
            params.put("user_id", user.userId);
        }

        arrayRequest(RequestMethod.POST, baseUrl + "restaurant/distanceWithFilters", params, restaurantResultsProcessor(listener, 1, page + 1));
    }

    /**
     * Trending is a GET, so the filter values travel in the query string. Of the filter, only
     * dietary is applied; cuisines, states and discount are not sent.
     */
    public void getTrendingRestaurants(Filter filter, final int page, final NetworkingArrayListener<Restaurant> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page + 1);
        if (filter != null && filter.isActive()) {
            if (filter.getDietary() != Filter.Dietary.all && (LocationClient.sharedInstance().getCountry() == LocationClient.Country.MALAYSIA || LocationClient.sharedInstance().getCountry() == LocationClient.Country.SINGAPORE)) {
                params.put("listResType", filter.getDietaryString());
            }
        }
        params.put("country_code", defaultCountryCode());

        arrayRequest(RequestMethod.GET, baseUrl + "restaurant/trending", params, restaurantResultsProcessor(listener, 3, page + 1));
    }

    /**
     * Hot picks send the same filter set as the nearby call, posted as JSON, plus the default
     * country code. Results are labelled with mode 2.
     */
    public void getHotPickRestaurants(Filter filter, final int page, final NetworkingArrayListener<Restaurant> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", page + 1);
        params.put("country_code", defaultCountryCode());
        if (filter != null && filter.isActive()) {
            if (filter.getDietary() != Filter.Dietary.all && (LocationClient.sharedInstance().getCountry() == LocationClient.Country.MALAYSIA || LocationClient.sharedInstance().getCountry() == LocationClient.Country.SINGAPORE)) {
                params.put("listResType", filter.getDietaryString());
            }

            params.put("cuisines_ids", filter.getCuisinesIds());
            params.put("states_ids", filter.getStatesIds());
            params.put("minimum_discount", filter.getMinimumDiscount());
            if (LocationClient.sharedInstance().getCountry() == LocationClient.Country.MALAYSIA || LocationClient.sharedInstance().getCountry() == LocationClient.Country.THAILAND) {
                params.put("discount_type", filter.getDiscountType().getInt());
            }
        }

        arrayRequest(RequestMethod.POST, baseUrl + "restaurant/hotpickWithFilters", params, restaurantResultsProcessor(listener, 2, page + 1));
    }

    /**
     * Sends two corner coordinates and lists the restaurants the server returns for that area.
     * Restaurants already in ServiceHost.mapRestaurants are dropped through checkInMap, so the
     * listener receives only ones not yet placed. Unlike restaurantResultsProcessor, one
     * unreadable element fails the whole batch.
     */
    public void getRestaurantsWithinBounds(double latA, double lngA, double latB, double lngB, final NetworkingArrayListener<Restaurant> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("latitudeA", latA);
        params.put("longitudeA", lngA);
        params.put("latitudeB", latB);
        params.put("longitudeB", lngB);

        arrayRequest(RequestMethod.GET, baseUrl + "restaurant/inbound", params, new JSONArrayListener() {
            @Override
            public void onSuccess(@NonNull JSONArray response) {
                ArrayList<Restaurant> items = new ArrayList<>();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        Restaurant item = new Restaurant(response.getJSONObject(i), false);
                        // The id is narrowed to int before the lookup. Example: a restaurant with
                        // id 42 already in the map is skipped.
                        if (!checkInMap((int)item.getId())) {
                            items.add(item);
                        }
                    }
                    listener.onSuccess(items);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any JSONException ends the loop, and no partial list is delivered; the
                    // caller gets 400 "Unknown Error" instead.
                    listener.onError(HttpURLConnection.HTTP_BAD_REQUEST, "Unknown Error");
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Looks restaurants up by theme name plus the default country code. Mode 4 is passed with page
     * 0, and page does not appear in the mode-4 event label.
     */
    public void getRestaurantsForTheme(String themeName, final NetworkingArrayListener<Restaurant> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("theme_name", themeName);
        params.put("country_code", defaultCountryCode());

        arrayRequest(RequestMethod.GET, baseUrl + "restaurant/by-theme-name", params, restaurantResultsProcessor(listener, 4, 0));
    }

    /**
     * Filtered theme listing. It differs from the nearby and hot-pick calls by sending dietary as
     * the numeric "dietary_int" instead of the "listResType" string.
     */
    public void getRestaurantsByThemeId(int themeId, @Nullable Filter filter, final NetworkingArrayListener<Restaurant> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("theme_id", themeId);
        if (filter != null && filter.isActive()) {
            if (filter.getDietary() != Filter.Dietary.all && (LocationClient.sharedInstance().getCountry() == LocationClient.Country.MALAYSIA || LocationClient.sharedInstance().getCountry() == LocationClient.Country.SINGAPORE)) {
                // getInt of the Dietary value is sent, not getDietaryString.
                params.put("dietary_int", filter.getDietary().getInt());
            }

            params.put("cuisines_ids", filter.getCuisinesIds());
            params.put("states_ids", filter.getStatesIds());
            params.put("minimum_discount", filter.getMinimumDiscount());
            if (LocationClient.sharedInstance().getCountry() == LocationClient.Country.MALAYSIA || LocationClient.sharedInstance().getCountry() == LocationClient.Country.THAILAND) {
                params.put("discount_type", filter.getDiscountType().getInt());
            }
        }

        arrayRequest(RequestMethod.POST, baseUrl + "restaurant/theme-filter", params, restaurantResultsProcessor(listener, 4, 0));
    }

    /**
     * This lookup and the category and location lookups below differ only in key and path. Each
     * sends the default country code and returns SearchItem lists through searchResultsProcessor.
     */
    public void getRestaurantsByCuisine(String cuisineName, final NetworkingArrayListener<SearchItem> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("cuisine", cuisineName);
        params.put("country_code", defaultCountryCode());

        arrayRequest(RequestMethod.GET, baseUrl + "Restaurant/GetByCuisine", params, searchResultsProcessor(listener));
    }

    public void getRestaurantsByCategory(String category, final NetworkingArrayListener<SearchItem> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("category", category);
        params.put("country_code", defaultCountryCode());

        arrayRequest(RequestMethod.GET, baseUrl + "Restaurant/GetByCategory", params, searchResultsProcessor(listener));
    }

    public void getRestaurantsByLocation(String location, final NetworkingArrayListener<SearchItem> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("location", location);
        params.put("country_code", defaultCountryCode());

        arrayRequest(RequestMethod.GET, baseUrl + "Restaurant/GetByLocation", params, searchResultsProcessor(listener));
    }

    /** The signed fields of one avatar upload for the user, which AmazonProcess sends with the picture. */
    public void getAvatarUploadFields(long userId, final NetworkingObjectListener<AmazonImage> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userId);

        objectRequest(RequestMethod.GET, baseUrl + "upload/avatar", params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                // The mapped object is passed on without a null check, so the listener can receive
                // null where other calls report 404.
                listener.onSuccess(JSONConverter.mapJson(AmazonImage.class, response));
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * The address is posted under "mail". Success requires intStatus 1 in the body; a missing
     * field or any other value gives 404 with the generic message.
     */
    public void resetPassword(String mail, final NetworkingObjectListener<String> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mail", mail);

        objectRequest(RequestMethod.POST, baseUrl + "User/ResetPassword", params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                try {
                    // getInt throws JSONException when intStatus is absent or not numeric. The
                    // exception is swallowed and control falls through to the error call.
                    if (response.getInt("intStatus") == 1) {
                        listener.onSuccess("Password reset successfully!");
                        return;
                    }
                } catch (JSONException e) {

                }

                listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
            }

            @Override
            public void onError(int error, String errorMessage) {
                // A 422 from the server is reported with the fixed text "User does not exist.";
                // any other status passes through with its own message.
                if (error == 422) {
                    listener.onError(error, "User does not exist.");
                } else {
                    listener.onError(error, errorMessage);
                }
            }
        });
    }

    /**
     * Adds a favourite for the user and restaurant ids carried by favourite. The reply is merged
     * with the request's display fields in editFavouriteProcessor.
     */
    public void createFavourite(Favourite favourite, final NetworkingObjectListener<Favourite> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", favourite.userID);
        params.put("restaurant_id", favourite.restID);

        objectRequest(RequestMethod.POST, baseUrl + "Favourite/CreateFavourite", params, editFavouriteProcessor(favourite, listener));
    }

    /**
     * An empty map is passed rather than null, so formGETUrl still runs and the URL ends with "?".
     * The country code is a path segment, giving "recommend/<code>?".
     */
    public void getRecommendation(final NetworkingObjectListener<Recommendation> listener) {
        HashMap<String, Object> params = new HashMap<>();

        objectRequest(RequestMethod.GET, baseUrl + "recommend/" + LocationClient.sharedInstance().getCountry().countryCode(), params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                Recommendation item = new Recommendation(response);
                listener.onSuccess(item);
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Calls an absolute external search URL instead of baseUrl, asking for JSON results restricted
     * to ServiceHost.getCountryCode and in the language LanguageAssistant reports. Being an array
     * request, it gets the single-attempt, 20-second policy.
     */
    public void getLocation(String search, final NetworkingArrayListener<LocationSearch> listener){
        HashMap<String, Object> params = new HashMap<>();
        params.put("format", "json");
        params.put("q", search);
        params.put("countrycodes", ServiceHost.getCountryCode());
        params.put("accept-language", LanguageAssistant.sharedInstance().getLanguageInString());

        // Elements LocationSearch cannot read are logged and skipped, so a partly bad reply still
        // returns the good entries.
        arrayRequest(RequestMethod.GET, "https://nominatim.openstreetmap.org/search", params, new JSONArrayListener() {
            @Override
            public void onSuccess(@NonNull JSONArray response) {
                ArrayList<LocationSearch> items = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        items.add(new LocationSearch(response.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listener.onSuccess(items);
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Same parameters as createFavourite, posted to the remove endpoint. The reply goes through
     * the same merge of display fields.
     */
    public void removeFavourite(Favourite favourite, final NetworkingObjectListener<Favourite> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", favourite.userID);
        params.put("restaurant_id", favourite.restID);

        objectRequest(RequestMethod.POST, baseUrl + "Favourite/RemoveFavourite", params, editFavouriteProcessor(favourite, listener));
    }

    /**
     * The whole array is mapped by JSONConverter; a null result becomes 404 rather than an empty
     * list.
     */
    public void getFavouritesForUserId(long userId, final NetworkingArrayListener<Favourite> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userId);

        arrayRequest(RequestMethod.GET, baseUrl + "Favourite/GetListFavouriteByUserId", params, new JSONArrayListener() {
            @Override
            public void onSuccess(@NonNull JSONArray response) {
                ArrayList<Favourite> items = JSONConverter.mapJson(Favourite.class, response);
                if (items != null) {
                    listener.onSuccess(items);
                } else {
                    listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
                }

            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Returns only the ids of the user's favourite restaurants.
     */
    public void getFavouritedRestaurantIds(User user, @NonNull final NetworkingArrayListener<Integer> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", user.userId);

        arrayRequest(RequestMethod.GET, baseUrl + "favourite/restaurant-ids", params, new JSONArrayListener() {
            @Override
            public void onSuccess(@NonNull JSONArray response) {
                ArrayList<Integer> items = new ArrayList<Integer>();

                try {
                    for(int i = 0; i < response.length(); i++) {
                        // Any element not readable as an int throws, and the whole call then fails
                        // with 404 without logging. No partial list is delivered.
                        items.add(response.getInt(i));
                    }
                    listener.onSuccess(items);
                } catch(JSONException e) {
                    listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Lists bookings by email address. A null mapping gives 404.
     */
    public void getBookingsForUserEmail(String email, final NetworkingArrayListener<Booking> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);

        arrayRequest(RequestMethod.GET, baseUrl + "Booking/GetByUserEmail", params, new JSONArrayListener() {
            @Override
            public void onSuccess(@NonNull JSONArray response) {
                ArrayList<Booking> items = JSONConverter.mapJson(Booking.class, response);
                if (items != null) {
                    listener.onSuccess(items);
                } else {
                    listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * The current user from UserController must be non-null, because its userId is read directly.
     */
    public void getBooking(String bookingCode, final NetworkingObjectListener<Booking> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", UserController.getShared().getCurrentUser().userId);
        // bookingCode is appended to the path as is, without URL encoding, while user_id goes into
        // the query string.
        objectRequest(RequestMethod.GET, baseUrl + "Booking/" + bookingCode, params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                Booking item = new Booking(response);
                if (item != null) {
                    listener.onSuccess(item);
                } else {
                    listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Claims a coupon for the current user. On success the server's coupon_code is written into
     * the passed Voucher and that same object is returned, so the caller's instance is changed.
     */
    public void claimCoupon(@NonNull final Voucher voucher,final NetworkingObjectListener<Voucher> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", UserController.getShared().getCurrentUser().userId);
        params.put("coupon_id", voucher.id);

        objectRequest(RequestMethod.POST, baseUrl + "coupon/claim", params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                try{
                    String couponCode = response.getString("coupon_code");
                    // A missing coupon_code throws inside the try and becomes 404. An exception
                    // thrown by the caller's onSuccess is also caught here and reported through
                    // onError.
                    voucher.code = couponCode;
                    listener.onSuccess(voucher);
                }catch (Exception e){
                    listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Posts the voucher's stored code, so claimCoupon or getVoucher must already have set
     * voucher.code.
     */
    public void redeemCoupon(@NonNull Voucher voucher,final NetworkingRequestListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", UserController.getShared().getCurrentUser().userId);
        params.put("code", voucher.code);
        objectRequest(RequestMethod.POST, baseUrl + "coupon/redeem", params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                // The reply body is ignored. The try only turns an exception from the caller's
                // onSuccess into onError 404.
                try{
                    listener.onSuccess();
                }catch (Exception e){
                    listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });

    }

    /**
     * Page is sent as given, with no shift. Every element is built with Voucher mode 0.
     */
    public void getVouchers(User user, int page,final NetworkingArrayListener<Voucher> listener) {

        // A null user returns without calling the listener, so a caller waiting for a callback
        // gets none.
        if(user == null) return;

        long userId = user.userId;
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("page",page);

        arrayRequest(RequestMethod.GET, baseUrl + "coupon", params, new JSONArrayListener() {
            @Override
            public void onSuccess(@NonNull JSONArray response) {

                try{
                    ArrayList<Voucher> vouchers = new ArrayList<>();
                    for (int i=0;i<response.length();i++){
                        JSONObject json = response.getJSONObject(i);
                        // The first element that fails to parse aborts the loop. The whole list is
                        // dropped and the caller gets 404.
                        vouchers.add(new Voucher(json, 0));
                    }
                    listener.onSuccess(vouchers);
                }catch (Exception ex){
                    listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });

    }

    /**
     * Looks a voucher up by code for the current user, whose id must be available.
     */
    public void getVoucher(String code, final NetworkingObjectListener<Voucher> listener) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", UserController.getShared().getCurrentUser().userId);
        params.put("code",code);

        objectRequest(RequestMethod.GET, baseUrl + "coupon/GetByCode", params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {

                // Built with Voucher mode 1, unlike the list call. The body is not checked for an
                // error field before construction.
                Voucher voucher = new Voucher(response, 1);

                listener.onSuccess(voucher);
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });

    }

    /**
     * Banners for the default country code. A null mapping gives 404.
     */
    public void getAppBannersForCountry(final NetworkingArrayListener<AppBanner> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("country_code", defaultCountryCode());

        arrayRequest(RequestMethod.GET, baseUrl + "banner/app", params, new JSONArrayListener() {
            @Override
            public void onSuccess(@NonNull JSONArray response) {
                ArrayList<AppBanner> items = JSONConverter.mapJson(AppBanner.class, response);
                if (items != null) {
                    listener.onSuccess(items);
                } else {
                    listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Copies every booking field from the Booking object. Only success or failure is reported; the
     * reply body is not read.
     */
    public void createBooking(Booking booking, final NetworkingRequestListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", booking.getUserId());
        params.put("restaurant_id", booking.getRestaurantId());
        params.put("timetable_id", booking.getTimetableId());
        params.put("pax", booking.getPax());
        params.put("discount", booking.getDiscount());
        params.put("date", booking.getDateString());
        params.put("name", booking.getName());
        params.put("phone", booking.getPhone());
        params.put("mail", booking.getEmail());
        params.put("country_code", defaultCountryCode());

        objectRequest(RequestMethod.POST, baseUrl + "Booking/CreateBooking", params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                listener.onSuccess();
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Overload that derives user_id from the current user, and the timetable id, discount and
     * server date string from the TimeSlot. It posts the same keys to the same endpoint as the
     * Booking overload. The timetable id is sent as a string, for example slot id 15 becomes "15".
     */
    public void createBooking(TimeSlot timeSlot, long restaurantId, int pax, String name, String phone, String email, final NetworkingRequestListener listener) {
        long userId = UserController.getShared().getCurrentUser().userId;
        // The current user must be non-null, because userId is read with no check.
        String timetableId = String.valueOf(timeSlot.getId());
        int discount = timeSlot.getDiscount();
        String dateString = timeSlot.getServerDateString();

        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", userId);
        params.put("restaurant_id", restaurantId);
        params.put("timetable_id", timetableId);
        params.put("pax", pax);
        params.put("discount", discount);
        params.put("date", dateString);
        params.put("name", name);
        params.put("phone", phone);
        params.put("mail", email);
        params.put("country_code", defaultCountryCode());

        objectRequest(RequestMethod.POST, baseUrl + "Booking/CreateBooking", params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                listener.onSuccess();
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Cancels by user id and booking code. The reply body is ignored.
     */
    public void cancelBooking(Booking booking, final NetworkingRequestListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("user_id", booking.getUserId());
        params.put("book_code", booking.getBookingCode());

        objectRequest(RequestMethod.POST, baseUrl + "Booking/CancelBooking", params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                listener.onSuccess();
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Null and the literal text "null" both become "", so a value that was converted from a JSON
     * null is sent as an empty field. Any other string is returned unchanged.
     */
    private String fillEmptyString(String string) {
        if (string == null || "null".equals(string)) {
            return "";
        }
        return string;
    }

    /**
     * Overload that takes name, phone and mail from its arguments but avatar, birthday, password
     * and id from user. It sends the address under "email", while the other overload sends
     * user.mail under "mail".
     */
    public void updateUserInfo(User user, String name, String phone, String mail, final @Nullable NetworkingObjectListener<User> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("avatar", fillEmptyString(user.avatarUrl));
        // Birthday is left out when it is null or equal to "0000-00-00".
        if (user.birthday != null && !user.birthday.equals("0000-00-00")) {
            params.put("dob", fillEmptyString(user.birthday));
        }
        params.put("email", fillEmptyString(mail));
        params.put("name", fillEmptyString(name));
        // Password is sent only when set. Unlike the other text fields it is never turned into "".
        if (user.pass != null) {
            // Do NOT fill empty.
            params.put("pass", user.pass);
        }
        params.put("phone", fillEmptyString(phone));
        params.put("user_id", user.userId);

        objectRequest(RequestMethod.POST, baseUrl + "User/UpdateUser", params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                // Any "strError" in a success reply marks failure. Known codes map to fixed texts,
                // unknown codes fall to the default text, and all are reported as 404. When the
                // key is absent, getString throws, the exception is swallowed, and the reply is
                // mapped to a User.
                try {
                    String strError = response.getString("strError");
                    if (strError != null) {
                        String errorMessage = "";
                        switch (strError) {
                            case "OUU001" :
                                errorMessage = "country is null or whitespace";
                                break;
                            case "OUU002" :
                                errorMessage = "keyLogin is null or whitespace";
                                break;
                            case "OUU003" :
                                errorMessage = "name is null or whitespace";
                                break;
                            case "OUU004" :
                                errorMessage = "userID <= 0";
                                break;
                            case "OUU005" :
                                errorMessage = "user is not existed";
                                break;
                            default:
                                errorMessage = "pass is null or whitespace";
                        }

                        if (listener != null) {
                            listener.onError(HttpURLConnection.HTTP_NOT_FOUND, errorMessage);
                        }
                        return;
                    }
                } catch (JSONException e) {

                }

                // The reply is mapped into a new User, not merged into the one passed in. A null
                // mapping gives 404.
                User user = JSONConverter.mapJson(User.class, response);
                if (user != null) {
                    if (listener != null) {
                        listener.onSuccess(user);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
                    }
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                if (listener != null) {
                    listener.onError(error, errorMessage);
                }
            }
        });
    }

    /**
     * Overload that reads name, mail, phone, avatar, birthday and password all from the User.
     */
    public void updateUserInfo(User user, final @Nullable NetworkingObjectListener<User> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("avatar", fillEmptyString(user.avatarUrl));
        if (user.birthday != null && !user.birthday.equals("0000-00-00")) {
            params.put("dob", fillEmptyString(user.birthday));
        }
        params.put("mail", fillEmptyString(user.mail));
        params.put("name", fillEmptyString(user.name));
        if (user.pass != null) {
            // Do NOT fill empty.
            params.put("pass", user.pass);
        }
        params.put("phone", fillEmptyString(user.phone));
        params.put("user_id", user.userId);

        objectRequest(RequestMethod.POST, baseUrl + "User/UpdateUser", params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                // Same strError translation as the other overload; the two switch tables repeat
                // each other code by code.
                try {
                    String strError = response.getString("strError");
                    if (strError != null) {
                        String errorMessage = "";
                        switch (strError) {
                            case "OUU001" :
                                errorMessage = "country is null or whitespace";
                                break;
                            case "OUU002" :
                                errorMessage = "keyLogin is null or whitespace";
                                break;
                            case "OUU003" :
                                errorMessage = "name is null or whitespace";
                                break;
                            case "OUU004" :
                                errorMessage = "userID <= 0";
                                break;
                            case "OUU005" :
                                errorMessage = "user is not existed";
                                break;
                            default:
                                errorMessage = "pass is null or whitespace";
                        }

                        if (listener != null) {
                            listener.onError(HttpURLConnection.HTTP_NOT_FOUND, errorMessage);
                        }
                        return;
                    }
                } catch (JSONException e) {

                }

                User user = JSONConverter.mapJson(User.class, response);
                if (user != null) {
                    if (listener != null) {
                        listener.onSuccess(user);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
                    }
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                if (listener != null) {
                    listener.onError(error, errorMessage);
                }
            }
        });
    }

    /**
     * Feedback is posted through arrayRequest. A successful call passes null to the listener's
     * onSuccess. listener may be null, and the raw listener type means no result type is checked.
     */
    public void sendFeedback(int restaurantId, String content, int type, String countryCode, final NetworkingObjectListener listener) {
        HashMap<String, Object> params = new HashMap<>();
        if (UserController.getShared().getCurrentUser() != null) {
            params.put("user_id", UserController.getShared().getCurrentUser().userId);
        }
        // A restaurantId of 0 means the feedback concerns no restaurant, and the key is left out.
        // user_id is added only when a user is logged in.
        if (restaurantId != 0) {
            params.put("restaurant_id", restaurantId);
        }

        params.put("content", content);
        params.put("platform", "android");
        params.put("type", type);
        params.put("country_code", countryCode);
        params.put("version", "2.4.7");

        // The version field is the fixed text set above, not read from the package.
        arrayRequest(RequestMethod.POST, baseUrl + "user/feedback", params, new JSONArrayListener() {
            @Override
            public void onSuccess(@NonNull JSONArray response) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                if (listener != null) {
                    listener.onError(error, errorMessage);
                }
            }
        });
    }

    /**
     * filter must be non-null, because isActive is called directly. Coordinates are passed as
     * strings and go into the JSON body as strings.
     */
    public void autocompleteSearch(String restaurantName, String longitude, String latitude, Filter filter, final NetworkingObjectListener<SearchKeyWord> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("restaurantName", restaurantName);
        params.put("country_code", defaultCountryCode());
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        // An inactive filter sends only name, country and coordinates. An active one adds sort
        // order, discount and the gated dietary and discount-type fields.
        if (filter.isActive()) {
            params.put("sort_int", filter.getSort().getInt());

            // Unlike the other filtered calls, cuisines and states are sent only when their lists
            // are non-empty.
            if (!filter.getCuisines().isEmpty()) {
                params.put("cuisines_ids", filter.getCuisinesIds());
            }

            if (!filter.getStates().isEmpty()) {
                params.put("states_ids", filter.getStatesIds());
            }

            if (filter.getDietary() != Filter.Dietary.all && (LocationClient.sharedInstance().getCountry() == LocationClient.Country.MALAYSIA || LocationClient.sharedInstance().getCountry() == LocationClient.Country.SINGAPORE)) {
                params.put("dietary_int", filter.getDietary().getInt());
            }

            params.put("minimum_discount", filter.getMinimumDiscount());

            if (LocationClient.sharedInstance().getCountry() == LocationClient.Country.MALAYSIA || LocationClient.sharedInstance().getCountry() == LocationClient.Country.THAILAND) {
                params.put("discount_type", filter.getDiscountType().getInt());
            }
        }

        objectRequest(RequestMethod.POST, baseUrl + "Restaurant/SearchRestaurantByStringAndFilter", params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                SearchKeyWord searchKeyWord = JSONConverter.mapJson(SearchKeyWord.class, response);
                if (searchKeyWord != null) {
                    listener.onSuccess(searchKeyWord);
                } else {
                    listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Package-private. Returns all themes for the default country code, and a null mapping becomes
     * 404.
     */
    void getThemesForCountry(final NetworkingArrayListener<Theme> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("country_code", defaultCountryCode());

        arrayRequest(RequestMethod.GET, baseUrl + "theme/GetAll", params, new JSONArrayListener() {
            @Override
            public void onSuccess(@NonNull JSONArray response) {
                ArrayList<Theme> items = JSONConverter.mapJson(Theme.class, response);
                if (items != null) {
                    listener.onSuccess(items);
                } else {
                    listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Builds the timetable in FIFTEEN_DAYS mode from the booking-info reply.
     */
    public void getTimetableInformationForRestaurant(int restaurantId, final NetworkingObjectListener<RestaurantTimetable> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("restaurant_id", restaurantId);

        objectRequest(RequestMethod.GET, baseUrl + "Restaurant/GetBookingInfoWithHoliday", params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                RestaurantTimetable item;
                try {
                    item = new RestaurantTimetable(response, RestaurantTimetable.Mode.FIFTEEN_DAYS);
                    listener.onSuccess(item);
                } catch (InitializationException e) {
                    // The constructor's exception message is appended straight after the generic
                    // text, with no separator.
                    listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred." + e.getMessage());
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Requests full detail and parses it with the detail flag set to true. A parse failure is
     * reported as 404 and the shared state is left untouched.
     */
    public void getDetailsForRestaurant(long restaurantId, final NetworkingObjectListener<Restaurant> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("restaurant_id", restaurantId);

        objectRequest(RequestMethod.GET, baseUrl + "restaurant/detail", params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                Restaurant item = null;
                try {
                    item = new Restaurant(response, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
                    return;
                }
                // Both ServiceHost updates run before the listener, so code reacting to onSuccess
                // already sees the refreshed shared state.
                ServiceHost.updateRestaurantItem(item);
                ServiceHost.updateRestaurantItemByGetDetails(item);

                listener.onSuccess(item);
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Sends tracking data fire-and-forget. The array is placed under "data" and stays a nested
     * array in the JSON body.
     */
    public void sendTracking(JSONArray trackingObjects) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("data", trackingObjects);

        // Both callbacks are empty, so a failed upload is neither retried nor logged.
        arrayRequest(RequestMethod.POST, baseUrl + "data/add", params, new JSONArrayListener() {
            @Override
            public void onSuccess(@NonNull JSONArray response) {

            }

            @Override
            public void onError(int error, String errorMessage) {

            }
        });
    }

    /**
     * Picks the sign-up path by the first non-empty id: facebookId, then googleId, otherwise the
     * email fields.
     */
    public void signUp(User user, NetworkingObjectListener<User> listener) {
        if (user.facebookId != null && !user.facebookId.equals("")) {
            signUpFacebook(user.facebookId, user.name, user.mail, user.avatarUrl, listener);

        } else if (user.googleId != null && !user.googleId.equals("")) {
            signUpGoogle(user.googleId, user.name, user.mail, user.avatarUrl, listener);

        } else {
            signUpEmail(user.name, user.mail, user.pass, user.phone, listener);
        }
    }

    /**
     * The key is "f_" plus the id, with account type 1. For example, id "123" gives "f_123".
     * Password and phone are passed as null and so are left out of the body.
     */
    private void signUpFacebook(String facebookId, String name, String email, String avatarUrl, NetworkingObjectListener<User> listener) {
        String keyLogin = "f_" + facebookId;
        int typeLoginAccount = 1;
        signUp(keyLogin,typeLoginAccount, name, email, null, null, avatarUrl, listener);
    }

    /**
     * The key is "g_" plus the id, with account type 2. Password and phone are null, as on the
     * other social path.
     */
    private void signUpGoogle(String googleId, String name, String email, String avatarUrl, NetworkingObjectListener<User> listener) {
        String keyLogin = "g_" + googleId;
        int typeLoginAccount = 2;
        signUp(keyLogin,typeLoginAccount, name, email, null, null, avatarUrl, listener);
    }

    /**
     * The email address itself is the login key, with account type 0. Avatar is null and so is
     * absent from the body.
     */
    private void signUpEmail(String name, String email, String password, String phone, NetworkingObjectListener<User> listener) {
        String keyLogin = email;
        int typeLoginAccount = 0;
        signUp(keyLogin,typeLoginAccount, name, email, password, phone, null, listener);
    }

    /**
     * Shared AddUser call for all three account types. Any null argument is dropped from the JSON
     * body by formJSONBody. Country comes from LocationClient, and "user_from" is the fixed value
     * "a".
     */
    private void signUp(String keyLogin, int typeLoginAccount, String name, String email, String password, String phone, String avatarUrl, final NetworkingObjectListener<User> listener) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("keyLogin", keyLogin);
        // For the social paths the password is null, so no "pass" key is sent.
        params.put("pass", password);
        params.put("typeLoginAccount", typeLoginAccount);
        params.put("mail", email);
        params.put("name", name);
        params.put("phone", phone);
        params.put("avatar", avatarUrl);
        params.put("country_code", LocationClient.sharedInstance().getCountry().countryCode());
        params.put("user_from", "a");

        objectRequest(RequestMethod.POST, baseUrl + "User/AddUser", params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                User item = JSONConverter.mapJson(User.class, response);
                if (item != null) {
                    try {
                        // The sign-up analytics event fires only when "action" equals "signup". A
                        // missing "action" is ignored.
                        String str = response.getString("action");
                        if ("signup".equals(str)) {
                            ServiceHost.handleEventTrackingAnalytics("User-SignUp", "User", "New Sign Up");
                        }
                    } catch (JSONException e) {}
                    listener.onSuccess(item);


                    // The device token is registered after the listener has been called, using the
                    // User mapped from the reply.
                    NetworkingClient.this.postDeviceTokenForUser(item);
                } else {
                    listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Social accounts are routed through the sign-up helpers, so their User comes from the AddUser
     * endpoint. Only email accounts go to user/login.
     */
    public void login(User user, final NetworkingObjectListener<User> listener) {
        HashMap<String, Object> params = new HashMap<>();

        // The early returns hand the caller's listener to the sign-up path, which also registers
        // the device token on success.
        if (user.facebookId != null && !user.facebookId.equals("")) {
            signUpFacebook(user.facebookId, user.name, user.mail, user.avatarUrl, listener);
            return;
        }
        if (user.googleId != null && !user.googleId.equals("")) {
            signUpGoogle(user.googleId, user.name, user.mail, user.avatarUrl, listener);
            return;
        }

        // Login by email.
        params.put("keyLogin", user.mail);
        // Email login sends the password as stored on the User, with account type 0.
        params.put("pass", user.pass);
        params.put("typeLoginAccount", 0);

        objectRequest(RequestMethod.POST, baseUrl + "user/login", params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                User item = JSONConverter.mapJson(User.class, response);
                if (item != null) {
                    listener.onSuccess(item);

                    NetworkingClient.this.postDeviceTokenForUser(item);

                } else {
                    listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Validates a promo code for a given user, who must be non-null.
     */
    public void validatePromoCode(String promoCode,User user,final NetworkingObjectListener<String> listener) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("promo_code", promoCode);
        params.put("user_id", user.userId);

        objectRequest(RequestMethod.POST, baseUrl + "promocode/validate", params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {
                try {
                    // The server's "message" text is the success value. A missing field becomes
                    // 404.
                    String message = response.getString("message");
                    listener.onSuccess(message);
                }catch (Exception ex){
                    listener.onError(HttpURLConnection.HTTP_NOT_FOUND, "An error has occurred.");
                }
            }

            @Override
            public void onError(int error, String errorMessage) {
                listener.onError(error, errorMessage);
            }
        });
    }

    /**
     * Registers this device for notifications, with or without a user. The outcome is only logged.
     */
    public void postDeviceTokenForUser(@Nullable User user) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("country_code", LocationClient.sharedInstance().getCountry().countryCode());
        params.put("os", "android");
        // getToken can return null before a token exists. formJSONBody then drops the "token" key.
        params.put("token", FirebaseInstanceId.getInstance().getToken());
        // user_id is sent only for a user with a non-zero id.
        if (user != null && user.userId != 0) {
            params.put("user_id", user.userId);
        }

        arrayRequest(RequestMethod.POST, baseUrl + "notification/add_device_token", params, new JSONArrayListener() {
            @Override
            public void onSuccess(@NonNull JSONArray response) {
                Log.v(NetworkingClient.this.toString(),"Successfully added device token.");
            }

            @Override
            public void onError(int error, String errorMessage) {
                Log.v(NetworkingClient.this.toString(),"Failed to add device token.");
            }
        });
    }

    /**
     * Raw callback pair used between the request helpers and each endpoint's parser. onError
     * receives an HTTP-style status code and a message.
     */
    private interface JSONObjectListener {
        void onSuccess(@NonNull JSONObject response);
        void onError(int error, String errorMessage);
    }

    /**
     * Array counterpart of JSONObjectListener, filled by arrayRequest.
     */
    private interface JSONArrayListener {
        void onSuccess(@NonNull JSONArray response);
        void onError(int error, String errorMessage);
    }

    /**
     * The two methods the helpers support. They decide whether params go into the URL or the body.
     */
    private enum RequestMethod {
        GET,
        POST;

        /**
         * Maps each value to Volley's Request.Method constant, as JsonObjectRequest and
         * OPJsonArrayRequest expect.
         */
        int toInt() {
            switch (this) {
                case GET:
                    return Request.Method.GET;
                case POST:
                    return Request.Method.POST;
                default:
                    return Request.Method.GET;
            }
        }
    }

    /**
     * Linear scan over ServiceHost.mapRestaurants that returns true on the first matching id. Its
     * cost grows with the number of restaurants held.
     */
    public boolean checkInMap(int restaurantId) {
        for (Restaurant restaurant: ServiceHost.mapRestaurants) {
            if (restaurant.getId() == restaurantId)
                return true;
        }
        return false;
    }

    /**
     * Fetches one info page for the current country and passes only its "content" text on.
     */
    public void getInfo(final InformationType type, final NetworkingObjectListener request){
        HashMap<String, Object> params = new HashMap<>();
        params.put("country_code", LocationClient.sharedInstance().getCountry().countryCode());

        // The path segment is the lowercased enum name, so PRIVACY requests "info/privacy".
        objectRequest(RequestMethod.GET, baseUrl + "info/" + type.toString().toLowerCase(), params, new JSONObjectListener() {
            @Override
            public void onSuccess(@NonNull JSONObject response) {

                String content = "";
                try {
                    // A reply without "content" is logged, and an empty string is still delivered
                    // through onSuccess.
                    content = response.getString("content");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                request.onSuccess(content);
            }

            @Override
            public void onError(int error, String errorMessage) {
                request.onError(error, errorMessage);
            }
        });
    }

    /**
     * Constant names double as URL path segments, so renaming a constant changes the endpoint
     * requested.
     */
    public enum InformationType {
        TNC,
        FAQ,
        PRIVACY
    }
}
