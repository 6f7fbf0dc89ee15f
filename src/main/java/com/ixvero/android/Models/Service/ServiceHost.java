package com.ixvero.android.Models.Service;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.Patterns;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixvero.android.Models.Booking;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.SearchKeyWord;
import com.ixvero.android.Models.Theme;
import com.ixvero.android.Models.TimetableTime;
import com.ixvero.android.Models.User;
import com.ixvero.android.activity.OffpeakApplication;
import com.ixvero.android.controller.UserController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * The app's shared state (restaurants, themes, search result, bookings, times) and the facade the
 * screens call for analytics, the active user, the country and the server's error texts. The
 * active user is UserController's and the stored data is KeyDatabase's; nothing here keeps a
 * second copy of them.
 */
public class ServiceHost {

    private static final String DEFAULT_ERROR = "An error has occurred.";

    /**
     * The nearby restaurants HomeFragment loaded; null until it has some.
     */
    public static ArrayList<Restaurant> allRestaurant;
    public static ArrayList<Restaurant> mapRestaurants = new ArrayList<>();
    /**
     * Null until getAllThemeByCountry has an answer.
     */
    public static ArrayList<Theme> allThemes;
    public static SearchKeyWord searchKeyWord = new SearchKeyWord();
    /**
     * Upcoming and past bookings, filled from the server reply by OPBaseActivity and from
     * UserController by resetBookingData.
     */
    public static ArrayList<Booking> allBooking = new ArrayList<>();
    public static ArrayList<Booking> allHistoryBooking = new ArrayList<>();
    /**
     * Which calendar event each booking was added as; starts as what KeyDatabase holds.
     */
    public static ArrayList<BookCalendar> allCalendarBooking = KeyDatabase.loadBookCalendarData(OffpeakApplication.getContext());
    /**
     * The times a table can be booked at: the ones KeyDatabase holds, else every half hour.
     */
    public static ArrayList<TimetableTime> allTime = loadAllTime();

    private static ArrayList<TimetableTime> loadAllTime() {
        ArrayList<TimetableTime> times = KeyDatabase.loadAllTime(OffpeakApplication.getContext());
        return times == null || times.isEmpty() ? TimetableTime.defaultList() : times;
    }

    // region Analytics

    public static void handleEventTrackingAnalytics(String category, String action, String label) {
        getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    public static void handleScreenTrackingAnalytics(String screenName) {
        Tracker tracker = getTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private static Tracker getTracker() {
        return ((OffpeakApplication) OffpeakApplication.getContext()).getDefaultTracker();
    }

    // endregion

    // region User

    public static User getActiveUser() {
        return UserController.getShared().getCurrentUser();
    }

    /**
     * Null when logging out. What KeyDatabase stores is left to the callers.
     */
    public static void setActiveUser(User user) {
        UserController.getShared().setCurrentUser(user);
    }

    public static void refreshSavedActiveUser(Context context) {
        UserController.getShared().refreshUserFromPrefs();
    }

    public static boolean checkEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // endregion

    // region Country, errors, version

    public static String getCountryCode() {
        return LocationClient.sharedInstance().getCountry().countryCode();
    }

    /**
     * The text for an strError code of the server.
     */
    public static String getErrorContent(String strError) {
        if (strError == null) return DEFAULT_ERROR;
        switch (strError) {
            case "OUU001":
                return "country is null or whitespace";
            case "OUU002":
                return "keyLogin is null or whitespace";
            case "OUU003":
                return "name is null or whitespace";
            case "OUU004":
                return "userID <= 0";
            case "OUU005":
                return "user is not existed";
            default:
                // As User/UpdateUser reads its own codes: any other OUU code is about the password.
                return strError.startsWith("OUU") ? "pass is null or whitespace" : DEFAULT_ERROR;
        }
    }

    public static String getVersionInfo(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    // endregion

    // region Themes and restaurants

    /**
     * Asks the server for the themes of the country; allThemes stays null if that fails.
     */
    public static void getAllThemeByCountry() {
        NetworkingClient.sharedInstance().getThemesForCountry(new NetworkingArrayListener<Theme>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Theme> themes) {
                allThemes = themes;
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
    }

    /**
     * Puts the restaurant in place of the cached ones with its id.
     */
    public static void updateRestaurantItem(Restaurant restaurant) {
        if (restaurant == null) return;
        replaceById(allRestaurant, restaurant);
        replaceById(mapRestaurants, restaurant);
    }

    /**
     * Keeps the details in KeyDatabase, where KeyDatabase.getRestaurant finds them.
     */
    public static void updateRestaurantItemByGetDetails(Restaurant restaurant) {
        if (restaurant == null) return;
        KeyDatabase.saveRestaurant(OffpeakApplication.getContext(), restaurant);
    }

    private static void replaceById(ArrayList<Restaurant> restaurants, Restaurant restaurant) {
        if (restaurants == null) return;
        for (int i = 0; i < restaurants.size(); i++) {
            if (restaurants.get(i) != null && restaurants.get(i).getId() == restaurant.getId()) {
                restaurants.set(i, restaurant);
            }
        }
    }

    // endregion

    // region Bookings

    /**
     * Sorts by the dining time: soonest first for upcoming bookings, latest first for the history.
     * Bookings without a time go last.
     */
    public static void sortBookingTicketByTimeEnd(ArrayList<Booking> bookings, final boolean isUpcoming) {
        Collections.sort(bookings, new Comparator<Booking>() {
            @Override
            public int compare(Booking a, Booking b) {
                Date timeA = a.getTimeEndBookByCountry();
                Date timeB = b.getTimeEndBookByCountry();
                if (timeA == null || timeB == null) {
                    return timeA == null ? (timeB == null ? 0 : 1) : -1;
                }
                return isUpcoming ? timeA.compareTo(timeB) : timeB.compareTo(timeA);
            }
        });
    }

    /**
     * Drops a cancelled booking from the lists here and from KeyDatabase.
     */
    public static void removeBookingTicket(Booking booking, Context context) {
        removeById(allBooking, booking.getBookingId());
        removeById(allHistoryBooking, booking.getBookingId());
        KeyDatabase.deleteBookingByBookingId(booking.getBookingId(), context);
    }

    private static void removeById(ArrayList<Booking> bookings, long bookingId) {
        for (int i = bookings.size() - 1; i >= 0; i--) {
            if (bookings.get(i).getBookingId() == bookingId) {
                bookings.remove(i);
            }
        }
    }

    /**
     * Splits UserController's bookings again into upcoming and history, sorted, and re-reads the
     * calendar events from KeyDatabase.
     */
    public static void resetBookingData(Activity activity) {
        allBooking.clear();
        allHistoryBooking.clear();
        for (Booking booking : UserController.getShared().getAllBookings()) {
            booking.setTimeTableBooking();
            if (booking.isExpired()) {
                allHistoryBooking.add(booking);
            } else {
                allBooking.add(booking);
            }
        }
        sortBookingTicketByTimeEnd(allBooking, true);
        sortBookingTicketByTimeEnd(allHistoryBooking, false);
        allCalendarBooking = KeyDatabase.loadBookCalendarData(activity);
    }

    // endregion
}
