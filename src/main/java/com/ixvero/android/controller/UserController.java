/*
 * Holds the signed-in user and that user's bookings, vouchers and favourite restaurants in one
 * lazily created, process-wide instance. Data comes from NetworkingClient and is cached in
 * SharedPreferences, KeyDatabase and ServiceHost. Cached copies are read back when a booking or
 * voucher request fails. Loaders report results through listener callbacks and post
 * NotificationCenterObserver events so screens can refresh. Local reminders for upcoming bookings
 * and expiring vouchers are scheduled as AlarmManager broadcasts to NotificationPublisher. Every
 * loader first checks currentUser, so it must be loaded from storage (refreshUserFromPrefs or
 * saveUser) before any fetch can reach the network.
 */
package com.ixvero.android.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;

import com.ixvero.android.MPView.NotificationPublisher;
import com.ixvero.android.Models.Booking;
import com.ixvero.android.Models.Favourite;
import com.ixvero.android.Models.FeedItem;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.Service.KeyDatabase;
import com.ixvero.android.Models.Service.NetworkingArrayListener;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.Models.Service.NetworkingRequestListener;
import com.ixvero.android.Models.Service.NotificationCenterObserver;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Track;
import com.ixvero.android.Models.User;
import com.ixvero.android.Models.Voucher;
import com.ixvero.android.R;
import com.ixvero.android.activity.OffpeakApplication;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserController {
    /**
     * Keys in the default SharedPreferences that hold a JSON array of Booking.toJSON and
     * Voucher.toJSON output. They are written by the save methods and read back only when a
     * network fetch fails.
     */
    private static final String BOOKING_PREFS = "OFFPEAK_BOOKINGS";
    private static final String VOUCHER_PREFS = "OFFPEAK_VOUCHERS";
    // MARK: Shared Instance
    private static UserController mInstance;
    /**
     * Null means nobody is signed in. refreshBooking, loadVouchers, loadFavouritedRestaurants and
     * loadFavouriteRestaurantIds all short-circuit on null.
     */
    private User currentUser;
    /**
     * Successful fetches replace these lists with new objects rather than refilling them. A
     * reference returned earlier by a getter can therefore go stale after a refresh.
     */
    private ArrayList<Booking> mBookings = new ArrayList<Booking>();
    private ArrayList<Voucher> mVouchers = new ArrayList<Voucher>();
    /**
     * Set from getFavouritedRestaurantIds on success and cleared on log-out.
     */
    private ArrayList<Integer> mFavouritedRestaurantIds = new ArrayList<Integer>();
    /**
     * Filled page by page by loadFavouritedRestaurants. addFavouritedRestaurant also overwrites it
     * wholesale with the KeyDatabase copy.
     */
    private ArrayList<Restaurant> mFavouritedRestaurants = new ArrayList<Restaurant>();
    /**
     * Paging cursors: 0 marks the end of the list or a signed-out state, and a loader called with
     * page 0 returns the cached list without a request. The favourites cursor only ever becomes 0
     * or 1, while the vouchers cursor counts up.
     */
    private Integer currentPageForFavourites = 1;
    private Integer currentPageForVouchers = 1;
    /**
     * Public so callers can check whether a request is in flight. When true, the matching loader
     * returns at once without invoking its callback.
     */
    public Boolean isFavouritesLoading = false;
    public Boolean isVouchersLoading = false;

    /**
     * Runs on the first getShared call. The user is read from storage first because every fetch
     * below depends on currentUser. With no stored user, refreshBooking reports an error and wipes
     * the booking cache, and loadVouchers returns an empty list.
     */
    private UserController() {
        refreshUserFromPrefs();
        refreshBooking(new NetworkingArrayListener<Booking>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Booking> bookings) {
                // Both booking and voucher callbacks call cancelAll before re-adding their
                // reminders. Whichever response arrives second therefore also cancels
                // notifications already posted by the first.
                NotificationCenterObserver.postNotification(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.updateBookingsAndVouchersCount, null);
                NotificationCenterObserver.postNotification(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.bookingListRefresh, null);
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(OffpeakApplication.getContext());
                notificationManagerCompat.cancelAll();
                for (int i = 0; i < bookings.size(); i++) {
                    Booking booking = bookings.get(i);

                    // Only bookings still in the future get a reminder. Type 2 tells
                    // addNotificationItem to parse the date string as yyyy-MM-dd HH:mm:ss and fire
                    // one hour before.
                    if (booking.getDate().after(new Date())) {
                        String bookingDescription = String.format(OffpeakApplication.getContext().getString(R.string.notification_title_booking_1hour_before_2), booking.getRestaurantName(), booking.getPax(), booking.getDateString());

                        FeedItem notificationBooking = new FeedItem(OffpeakApplication.getContext().getString(R.string.notification_title_reminder_booking), bookingDescription, FeedItem.Type.bookingReminder, booking.getDateString(), booking.getImage(), Long.toString(booking.getBookingId()));
                        addNotificationItem(notificationBooking, 2);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });

        // The vouchers cursor is still 1 here, so the first page is requested.
        loadVouchers(currentPageForVouchers, new NetworkingArrayListener<Voucher>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Voucher> vouchers) {
                NotificationCenterObserver.postNotification(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.updateBookingsAndVouchersCount, null);
                NotificationCenterObserver.postNotification(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.voucherListRefresh, null);
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(OffpeakApplication.getContext());
                notificationManagerCompat.cancelAll();
                for (int i = 0; i < vouchers.size(); i++) {
                    Voucher voucher = vouchers.get(i);

                    // Vouchers that have not yet expired get a type 1 reminder: 10:00 three days
                    // before the expiry date, parsed as dd/MM/yyyy.
                    if (voucher.getDateForExpiry().after(new Date())) {
                        String voucherDescription = String.format(OffpeakApplication.getContext().getString(R.string.notification_title_voucher_expiry_3days), voucher.title, voucher.restaurantName);

                        FeedItem notificationVoucher = new FeedItem(OffpeakApplication.getContext().getString(R.string.notification_title_reminder_voucher), voucherDescription, FeedItem.Type.voucherReminder, voucher.getExpiryDateString(), voucher.thumbnailURL, voucher.code);
                        addNotificationItem(notificationVoucher, 1);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });

        // A null callback means the ids are only stored in mFavouritedRestaurantIds.
        loadFavouriteRestaurantIds(null);
        this.checkUpcomingBookingAndVoucher();
    }

    private void checkUpcomingBookingAndVoucher() {

    }

    /**
     * Reads the separate HalalPreference prefs file. A missing key or any unrecognised string maps
     * to SHOWALL.
     */
    public HalalPreference getHalalPreference() {
        Context context = OffpeakApplication.getContext();
        SharedPreferences pref = context.getSharedPreferences("HalalPreference", Context.MODE_PRIVATE);
        String preference = pref.contains("preference") ? pref.getString("preference", "ShowAll"): "ShowAll";

        switch (preference) {
            case "ShowAll":
                return HalalPreference.SHOWALL;
            case "Halal":
                return HalalPreference.HALAL;
            case "HalalAndPorkFree":
                return HalalPreference.HALAL_PORKFREE;
            default:
                return HalalPreference.SHOWALL;
        }
    }

    /**
     * Stores the string that getHalalPreference maps back to the same constant. A null argument
     * throws NullPointerException at the enum switch.
     */
    public void setHalalPreference(HalalPreference preference) {
        Context context = OffpeakApplication.getContext();
        SharedPreferences pref = context.getSharedPreferences("HalalPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        switch (preference) {
            case SHOWALL:
                editor.putString("preference", "ShowAll");
                break;
            case HALAL:
                editor.putString("preference", "Halal");
                break;
            case HALAL_PORKFREE:
                editor.putString("preference", "HalalAndPorkFree");
                break;
            default:

        }
        // apply writes to disk asynchronously, but the in-memory prefs see the new value at once.
        editor.apply();
    }

    /**
     * Synchronized so concurrent first calls create only one instance. The first call also starts
     * the constructor's network requests.
     */
    public static synchronized UserController getShared() {
        if (mInstance == null) {
            mInstance = new UserController();
        }
        return mInstance;
    }

    // MARK: Getters
    public User getCurrentUser() {
        return currentUser;
    }

    /**
     * The in-memory user only; ServiceHost.setActiveUser hands on here.
     */
    public void setCurrentUser(User user) {
        // Only changes memory. A later refreshUserFromPrefs overwrites this value with the user
        // held in KeyDatabase.
        currentUser = user;
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public ArrayList<Booking> getAllBookings() {
        return mBookings;
    }

    /**
     * Builds a new list on each call, comparing each booking date with the current time at the
     * moment of the call.
     */
    public ArrayList<Booking> getUpcomingBookings() {
        ArrayList<Booking> upcomingBooking = new ArrayList<>();
        for (Booking booking : mBookings) {
            if (booking.getDate().after(new Date())) {
                upcomingBooking.add(booking);
            }
        }
        return upcomingBooking;
    }

    /**
     * Bookings are matched by booking code, and only the first match is removed. The break is
     * required: continuing the for-each after remove would throw ConcurrentModificationException.
     * The shortened list is persisted at once.
     */
    public void removeBooking(Booking booking) {
        for (Booking b : mBookings) {
            if (b.getBookingCode().equals(booking.getBookingCode())) {
                mBookings.remove(b);
                saveBookingsToSharePref();
                break;
            }
        }
    }

    /**
     * On success, the server list replaces mBookings and is persisted. On a network error, a
     * non-empty cached list is restored and reported to the caller as a success. Otherwise the
     * original error code and message are passed through.
     */
    public void refreshBooking(final NetworkingArrayListener<Booking> callback) {
        // With no user, the caller gets 404 and the cached bookings are cleared. Saving an empty
        // list removes the prefs key entirely.
        if (currentUser == null) {
            if (callback != null)
                callback.onError(HttpURLConnection.HTTP_NOT_FOUND, "No user available");

            mBookings.clear();
            saveBookingsToSharePref();

            return;
        }

        NetworkingClient.sharedInstance().getBookingsForUserEmail(currentUser.mail, new NetworkingArrayListener<Booking>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Booking> bookings) {
                mBookings = bookings;
                saveBookingsToSharePref();
                if (callback != null) {
                    callback.onSuccess(bookings);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // NETWORKING ERROR
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(OffpeakApplication.getContext());

                // The fallback does not write back to prefs. mBookings is only replaced after the
                // whole array parses, so a JSONException part-way through leaves the current list
                // untouched and falls through to the error callback.
                if (pref.contains(BOOKING_PREFS)) {
                    ArrayList<Booking> tempBookings = new ArrayList<>();
                    String s = pref.getString(BOOKING_PREFS, null);
                    try {
                        JSONArray arr = new JSONArray(s);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            Booking b = new Booking(obj);
                            tempBookings.add(b);
                        }

                        // An empty cached array counts as nothing cached, so the caller sees the
                        // network error.
                        if (!tempBookings.isEmpty()) {
                            mBookings = tempBookings;
                            if (callback != null) {
                                callback.onSuccess(tempBookings);
                            }
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (callback != null) {
                    callback.onError(errorCode, message);
                }

            }
        });
    }

    /**
     * Requires a signed-in user, since currentUser is dereferenced directly. saveUser receives the
     * same object, so its keyLogin comparison matches and stored bookings are kept. It then
     * persists the user and reloads currentUser from storage.
     */
    public void updaterUserInformation(String userName, String phone, String email) {
        currentUser.phone = phone;
        currentUser.name = userName;
        currentUser.mail = email;

        saveUser(currentUser);
    }

    /**
     * Saves the favourite locally before the server confirms it and deletes it again if the
     * request fails. If KeyDatabase already lists the restaurant, the method returns without
     * calling the callback, so callers must not wait for one in that case.
     */
    public void addFavouritedRestaurant(final Restaurant restaurant, long userID, final NetworkingRequestListener callback) {
        Favourite newFav = new Favourite();
        newFav.restID = (int) restaurant.getId();
        newFav.userID = userID;
        newFav.countryCode = restaurant.getCountryCode();
        newFav.bannerUrl = restaurant.getBannerURL();
        newFav.lat = String.valueOf(restaurant.getLatitude());
        newFav.lng = String.valueOf(restaurant.getLongitude());
        newFav.restName = restaurant.getName();

        // Replaces the in-memory favourites with the stored list, which is the source for the
        // duplicate check below.
        mFavouritedRestaurants = KeyDatabase.loadRestaurantFav(this.getContext());
        boolean isAlreadyFavourite = false;
        if (mFavouritedRestaurants != null && mFavouritedRestaurants.size() > 0) {
            for (int inew = 0; inew < mFavouritedRestaurants.size(); inew++) {
                if (mFavouritedRestaurants.get(inew).getId() == restaurant.getId()) {
                    isAlreadyFavourite = true;
                    break;
                }
            }
            if (isAlreadyFavourite) return;
        }
        // The local save happens first so the restaurant shows as favourited while the request
        // runs. onError undoes it with deleteRestaurantFavByRestaurantId.
        KeyDatabase.saveRestaurantFav(restaurant, this.getContext());
        NetworkingClient.sharedInstance().createFavourite(newFav, new NetworkingObjectListener<Favourite>() {
            @Override
            public void onSuccess(@Nullable Favourite t) {
                // The server's Favourite record is stored and appended to the active user's
                // listFavourite, creating that list if needed. The user is then re-persisted so
                // the favourite survives a restart. ServiceHost.getActiveUser must be non-null
                // here.
                KeyDatabase.saveFav(t, UserController.this.getContext());
                ServiceHost.updateRestaurantItem(restaurant);
                if (ServiceHost.getActiveUser().listFavourite == null)
                    ServiceHost.getActiveUser().listFavourite = new ArrayList<Favourite>();
                ServiceHost.getActiveUser().listFavourite.add(t);
                KeyDatabase.saveUserLogin(UserController.this.getContext(), ServiceHost.getActiveUser());
                callback.onSuccess();
            }

            @Override
            public void onError(int errorCode, String message) {
                KeyDatabase.deleteRestaurantFavByRestaurantId((int) restaurant.getId(), UserController.this.getContext());
                callback.onError(errorCode, message);
            }
        });
    }

    /**
     * Removes the favourite locally first, from both KeyDatabase tables and the active user's
     * listFavourite, then asks the server. A server error is ignored and nothing is restored. Only
     * a success posts favouriteRestaurantListRefresh.
     */
    public void removeFavouritedRestaurant(final Restaurant restaurant, long userID) {
        Favourite newFav = new Favourite();
        newFav.restID = (int) restaurant.getId();
        newFav.userID = userID;
        newFav.countryCode = restaurant.getCountryCode();

        KeyDatabase.deleteRestaurantFavByRestaurantId((int) restaurant.getId(), this.getContext());
        KeyDatabase.deleteFavByRestaurantId((int) restaurant.getId(), this.getContext());
        ServiceHost.updateRestaurantItem(restaurant);
        if (ServiceHost.getActiveUser().listFavourite == null)
            ServiceHost.getActiveUser().listFavourite = new ArrayList<Favourite>();
        // Only the first listFavourite entry with this restaurant id is removed.
        for (int i = 0; i < ServiceHost.getActiveUser().listFavourite.size(); i++) {
            if (ServiceHost.getActiveUser().listFavourite.get(i).restID == restaurant.getId()) {
                ServiceHost.getActiveUser().listFavourite.remove(i);
                break;
            }
        }
        KeyDatabase.saveUserLogin(this.getContext(), ServiceHost.getActiveUser());
        NetworkingClient.sharedInstance().removeFavourite(newFav, new NetworkingObjectListener<Favourite>() {
            @Override
            public void onSuccess(@Nullable Favourite t) {
                NotificationCenterObserver.postNotification(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.favouriteRestaurantListRefresh, null);
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });

    }

    /**
     * Pages through the user's favourites, merging each page into mFavouritedRestaurants without
     * duplicate ids. Page 1 instead replaces the list with the server page. With no user, the list
     * is cleared, the cursor becomes 0, and the empty list goes to the callback.
     */
    public void loadFavouritedRestaurants(final int page, final NetworkingArrayListener<Restaurant> callback) {
        if (currentUser == null) {
            mFavouritedRestaurants.clear();
            currentPageForFavourites = 0;
            if (callback != null) {
                callback.onSuccess(mFavouritedRestaurants);
            }
            return;
        }

        if (isFavouritesLoading) {
            // Only allows one request at a time.
            return;
        }

        if (page == 0) {
            // We reached the end of list.
            if (callback != null) {
                callback.onSuccess(mFavouritedRestaurants);
            }
            return;
        }

        // Set before the request and cleared in both callbacks, so an overlapping call returns
        // silently while this one is in flight.
        isFavouritesLoading = true;

        NetworkingClient.sharedInstance().getUserFavouriteRestaurants(currentUser, page, new NetworkingArrayListener<Restaurant>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Restaurant> restaurants) {
                // Only track loaded items.
                for (int i = 0; i < restaurants.size(); i++) {
                    Restaurant r = restaurants.get(i);
                    // An impression is recorded for every restaurant in the fetched page,
                    // including ones skipped below as duplicates.
                    TrackingController.INSTANCE.addTracking(new Track((int) r.getId(), Track.Category.Impression, Track.Impression.FavouritedRestaurant.getString(), null));
                }

                // An empty page ends the list. A non-empty page sets the cursor back to 1 rather
                // than advancing it, so passing currentPageForFavourites again requests page 1.
                if (restaurants.isEmpty()) {
                    // Reached end of list
                    currentPageForFavourites = 0;
                } else {
                    currentPageForFavourites = 1;
                }

                // Duplicates are found by comparing ids cast to int, one scan of the current list
                // per fetched restaurant.
                for (Restaurant rest : restaurants) {
                    // If we have duplicate items in the list, don't add.
                    Boolean bool = false;
                    for (Restaurant r : mFavouritedRestaurants) {
                        if ((int) rest.getId() == (int) r.getId()) {
                            bool = true;
                            break;
                        }
                    }

                    if (!bool) {
                        mFavouritedRestaurants.add(rest);
                    }
                }

                // On page 1, the merge above is discarded. For example, five cached favourites
                // plus a page of three leaves exactly those three.
                if (page == 1) {
                    mFavouritedRestaurants.clear();
                    mFavouritedRestaurants = restaurants;
                }

                isFavouritesLoading = false;
                if (callback != null) {
                    callback.onSuccess(mFavouritedRestaurants);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                isFavouritesLoading = false;
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Does nothing without a user, not even calling the callback. On success, the callback runs
     * before the ids are stored in mFavouritedRestaurantIds.
     */
    public void loadFavouriteRestaurantIds(final NetworkingArrayListener<Integer> callback) {
        if (currentUser == null) {
            return;
        }

        NetworkingClient.sharedInstance().getFavouritedRestaurantIds(currentUser, new NetworkingArrayListener<Integer>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Integer> array) {
                if (callback != null) {
                    callback.onSuccess(array);
                }
                mFavouritedRestaurantIds = array;
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    public ArrayList<Voucher> getVouchers() {
        return mVouchers;
    }

    /**
     * Same paging as favourites, with three differences: the cursor advances on each non-empty
     * page, the merged list is persisted after each success, and a network error falls back to
     * cached vouchers. With no user, the list and its prefs key are cleared, the cursor becomes 0,
     * and the empty list goes to the callback.
     */
    public void loadVouchers(final int page, final NetworkingArrayListener<Voucher> callback) {
        if (currentUser == null) {
            mVouchers.clear();
            saveVouchersToSharedPref();
            currentPageForVouchers = 0;
            if (callback != null) {
                callback.onSuccess(mVouchers);
            }
            return;
        }

        if (isVouchersLoading) {
            return;
        }

        if (page == 0) {
            if (callback != null) {
                callback.onSuccess(mVouchers);
            }
            return;
        }

        NetworkingClient.sharedInstance().getVouchers(currentUser, page, new NetworkingArrayListener<Voucher>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Voucher> vouchers) {
                // Example: with the cursor at 1, a page of ten vouchers moves it to 2. An empty
                // page sets it to 0, and later calls with page 0 return the cached list.
                if (vouchers.isEmpty()) {

                    // Reached end of the list.
                    currentPageForVouchers = 0;
                } else {

                    currentPageForVouchers += 1;
                }

                // Vouchers are deduplicated by their code string.
                for (Voucher vouch : vouchers) {
                    // Remove duplicate items;
                    Boolean bool = false;
                    for (Voucher v : mVouchers) {
                        if (vouch.code.equals(v.code)) {
                            bool = true;
                            break;
                        }
                    }

                    if (!bool) {
                        mVouchers.add(vouch);
                    }
                }

                // Page 1 replaces the accumulated list with the server page, as in
                // loadFavouritedRestaurants.
                if (page == 1) {
                    mVouchers.clear();
                    mVouchers = vouchers;
                }

                // Persisted after the merge, so the prefs copy matches what the callback receives.
                saveVouchersToSharedPref();
                isVouchersLoading = false;

                if (callback != null) {
                    callback.onSuccess(mVouchers);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // NETWORKING ERROR
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(OffpeakApplication.getContext());
                // mVouchers is only replaced once the full array parses and is non-empty.
                // Otherwise the original network error reaches the callback.
                if (pref.contains(VOUCHER_PREFS)) {
                    ArrayList<Voucher> tempVouchers = new ArrayList<>();
                    String s = pref.getString(VOUCHER_PREFS, null);
                    try {
                        JSONArray arr = new JSONArray(s);
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            Voucher b = new Voucher(obj, 1);
                            tempVouchers.add(b);
                        }
                        isVouchersLoading = false;
                        if (!tempVouchers.isEmpty()) {
                            mVouchers = tempVouchers;

                            if (callback != null) {
                                callback.onSuccess(tempVouchers);
                            }

                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (callback != null) {
                    callback.onError(errorCode, message);
                }

            }
        });
    }

    // MARK: Network Requests
    public void logIn(final User inputUser, final NetworkingObjectListener<User> callback) {
        // On success, saveUser must run before loadDataAfterSignIn: it reloads currentUser from
        // storage, and without it every loader would short-circuit on a null user. The callback
        // must be non-null.
        NetworkingClient.sharedInstance().login(inputUser, new NetworkingObjectListener<User>() {
            @Override
            public void onSuccess(@Nullable User user) {
                saveUser(user);
                loadDataAfterSignIn();
                callback.onSuccess(user);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }

    /**
     * When a different account signs in (keyLogin differs from the current one), the old login and
     * stored bookings are deleted first. logOut passes null, which skips that comparison and hands
     * null to KeyDatabase and ServiceHost. currentUser is always re-read from storage at the end.
     */
    private void saveUser(User user) {
        if (user != null && currentUser != null && !user.keyLogin.equals(currentUser.keyLogin)) {
            KeyDatabase.removeUserLogin(this.getContext());
            KeyDatabase.deleteUserBooking(this.getContext());
        }
        KeyDatabase.saveUserLogin(this.getContext(), user);
        KeyDatabase.saveIsLogout(this.getContext(), false);
        ServiceHost.setActiveUser(user);
        refreshUserFromPrefs();
    }

    /**
     * Starts booking, voucher and favourites loads in parallel and posts userLogIn and
     * feedsShouldRefresh straight away, without waiting for them.
     */
    private void loadDataAfterSignIn() {
        // Load Bookings
        refreshBooking(new NetworkingArrayListener<Booking>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Booking> bookings) {
                NotificationCenterObserver.postNotification(UserController.this.getContext(), NotificationCenterObserver.NotificationType.updateBookingsAndVouchersCount, null);
                NotificationCenterObserver.postNotification(UserController.this.getContext(), NotificationCenterObserver.NotificationType.bookingListRefresh, null);
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });

        // Load Vouchers
        currentPageForVouchers = 1;
        loadVouchers(currentPageForVouchers, new NetworkingArrayListener<Voucher>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Voucher> vouchers) {
                NotificationCenterObserver.postNotification(UserController.this.getContext(), NotificationCenterObserver.NotificationType.updateBookingsAndVouchersCount, null);
                NotificationCenterObserver.postNotification(UserController.this.getContext(), NotificationCenterObserver.NotificationType.voucherListRefresh, null);
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });

        // Both cursors are reset to 1 first, because log-out leaves them at 0, and page 0 would
        // return the cached lists without a request.
        currentPageForFavourites = 1;
        loadFavouritedRestaurants(currentPageForFavourites, new NetworkingArrayListener<Restaurant>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Restaurant> restaurants) {
                NotificationCenterObserver.postNotification(UserController.this.getContext(), NotificationCenterObserver.NotificationType.favouriteRestaurantListRefresh, null);
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });

        NotificationCenterObserver.postNotification(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.userLogIn, null);
        NotificationCenterObserver.postNotification(this.getContext(), NotificationCenterObserver.NotificationType.feedsShouldRefresh, null);
    }

    private void registerForPushNotifications() {
        // Called from refreshUserFromPrefs on every reload, even when currentUser is null.
        NetworkingClient.sharedInstance().postDeviceTokenForUser(currentUser);
    }

    public Context getContext() {
        return OffpeakApplication.getContext();
    }

    /**
     * saveUser(null) runs first so currentUser is reloaded from storage before the lists are
     * cleared. Saving the emptied booking and voucher lists removes their prefs keys. The refresh
     * notifications let screens redraw empty lists, and the callback runs synchronously.
     */
    public void logOut(NetworkingRequestListener callback) {
        // Clear management fields
        saveUser(null);
        mBookings.clear();
        mVouchers.clear();

        saveBookingsToSharePref();
        saveVouchersToSharedPref();
        mFavouritedRestaurants.clear();
        mFavouritedRestaurantIds.clear();
        currentPageForFavourites = 0;
        currentPageForVouchers = 0;

        NotificationCenterObserver.postNotification(this.getContext(), NotificationCenterObserver.NotificationType.voucherListRefresh, null);
        NotificationCenterObserver.postNotification(this.getContext(), NotificationCenterObserver.NotificationType.bookingListRefresh, null);
        NotificationCenterObserver.postNotification(this.getContext(), NotificationCenterObserver.NotificationType.favouriteRestaurantListRefresh, null);
        NotificationCenterObserver.postNotification(this.getContext(), NotificationCenterObserver.NotificationType.refreshAfterLogOut, null);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * currentUser becomes whatever KeyDatabase holds, or null if nothing is stored.
     */
    public void refreshUserFromPrefs() {
        User u = KeyDatabase.getUserLogin(getContext());
        if (u == null) currentUser = null;
        this.currentUser = u;
        registerForPushNotifications();
    }

    /**
     * Persisted as ShowAll, Halal and HalalAndPorkFree by setHalalPreference.
     */
    public enum HalalPreference {
        SHOWALL, HALAL, HALAL_PORKFREE
    }

    /**
     * isVouChersOrBookings chooses the date format and offset. 0 joins date and time, parsed as
     * EEEE, dd MMM yyyy HH:mm, minus one hour. 1 is a dd/MM/yyyy voucher expiry moved back three
     * days to 10:00:00. 2 is a yyyy-MM-dd HH:mm:ss booking time minus one hour. Any other value
     * does nothing. A reminder is scheduled only if its time is still ahead; a parse failure is
     * logged and skipped.
     */
    public void addNotificationItem(FeedItem feedItem, int isVouChersOrBookings) {
        if (isVouChersOrBookings == 0) {
            String strDateTime = feedItem.getDateToShow() + " " + feedItem.getTimeToShow();
            // SimpleDateFormat uses the default locale, so the EEEE day name and MMM month name
            // must be in that locale's language to parse.
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE, dd MMM yyyy HH:mm");
            try {
                Calendar pastTimeCal = Calendar.getInstance();
                pastTimeCal.setTime(formatter.parse(strDateTime));
                pastTimeCal.add(Calendar.HOUR, -1);

                if (Calendar.getInstance().before(pastTimeCal)) {
                    scheduleNotification(feedItem, pastTimeCal.getTimeInMillis());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (isVouChersOrBookings == 1) {
            String strDateTime = feedItem.getDateToShow();
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Calendar pastTimeCal = Calendar.getInstance();
                pastTimeCal.setTime(formatter.parse(strDateTime));
                pastTimeCal.add(Calendar.DAY_OF_MONTH, -3);
                pastTimeCal.set(Calendar.HOUR_OF_DAY, 10);
                pastTimeCal.set(Calendar.MINUTE, 0);
                pastTimeCal.set(Calendar.SECOND, 0);

                if (Calendar.getInstance().before(pastTimeCal)) {
                    scheduleNotification(feedItem, pastTimeCal.getTimeInMillis());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (isVouChersOrBookings == 2) {
            String strDateTime = feedItem.getDateToShow();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Calendar pastTimeCal = Calendar.getInstance();
                pastTimeCal.setTime(formatter.parse(strDateTime));
                pastTimeCal.add(Calendar.HOUR, -1);

                // For example, a booking at 19:30 yields an 18:30 reminder. It is dropped if 18:30
                // has already passed today.
                if (Calendar.getInstance().before(pastTimeCal)) {
                    scheduleNotification(feedItem, pastTimeCal.getTimeInMillis());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * An empty list removes the key rather than storing an empty array. That makes the
     * pref.contains check in refreshBooking's error path fail, so the network error passes
     * straight through.
     */
    public void saveBookingsToSharePref() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(OffpeakApplication.getContext());
        SharedPreferences.Editor ed = pref.edit();
        if (mBookings.isEmpty()) {
            ed.remove(BOOKING_PREFS);
            ed.apply();
            return;
        }
        JSONArray arr = new JSONArray();
        for (Booking b : mBookings) {
            arr.put(b.toJSON());
        }

        ed.putString(BOOKING_PREFS, arr.toString());
        ed.apply();

    }

    /**
     * Mirrors saveBookingsToSharePref: an empty voucher list removes VOUCHER_PREFS.
     */
    public void saveVouchersToSharedPref() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(OffpeakApplication.getContext());
        SharedPreferences.Editor ed = pref.edit();
        if (mVouchers.isEmpty()) {
            ed.remove(VOUCHER_PREFS);
            ed.apply();
            return;
        }
        JSONArray arr = new JSONArray();
        for (Voucher b : mVouchers) {
            arr.put(b.toJSON());
        }

        ed.putString(VOUCHER_PREFS, arr.toString());
        ed.apply();

    }

    /**
     * Converts a wall-clock time into an offset on the elapsed-realtime clock used by the alarm.
     * For example, a reminder two hours ahead is set at elapsedRealtime plus 7,200,000 ms.
     * ELAPSED_REALTIME alarms do not wake a sleeping device; they fire when it next wakes. A null
     * item is ignored.
     */
    private void scheduleNotification(FeedItem item, long firtTime) {

        if (item != null) {
            Intent notificationIntent = new Intent(OffpeakApplication.getContext(), NotificationPublisher.class);
            notificationIntent.putExtra("NOTIFICATION_ID", item.getDestinationId());
            notificationIntent.putExtra("NOTIFICATION_TITLE", item.title);
            notificationIntent.putExtra("NOTIFICATION_MESSAGE", item.message);
            notificationIntent.putExtra("NOTIFICATION_IMAGE_URL", item.getImageUrl());
            notificationIntent.putExtra("NOTIFICATION_TYPE", item.getType().getTypeInt());
            // The request code comes from getIdForPendingIntent. With FLAG_UPDATE_CURRENT, equal
            // codes resolve to the same PendingIntent, so rescheduling the same booking or voucher
            // updates its extras and replaces its earlier alarm instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(OffpeakApplication.getContext(), getIdForPendingIntent(item), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) OffpeakApplication.getContext().getSystemService(Context.ALARM_SERVICE);
            long futureInMillis = firtTime - Calendar.getInstance().getTimeInMillis();
            am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + futureInMillis, pendingIntent);
        }
    }

    /**
     * Bookings use their numeric id as the request code; an id outside int range throws
     * NumberFormatException. Vouchers use the hash of their code, and every other type uses 0, so
     * all of those share one PendingIntent.
     */
    private int getIdForPendingIntent(FeedItem item) {
        if (item.getType() == FeedItem.Type.bookingReminder) {
            return Integer.parseInt(item.getDestinationId());
        } else if (item.getType() == FeedItem.Type.voucherReminder) {
            return item.getDestinationId().hashCode();
        } else {
            return 0;
        }
    }
}
