/*
 * Logs in, then books three time slots from three places: a home card, the restaurant detail's
 * Book button, and a favourite card. Each booking is confirmed in BookingActivityV2, and the test
 * waits until UserController holds 1, 2 and then 3 bookings, so the confirm calls must come in
 * that order. Along the way it checks that a closed booking screen keeps no receiver, that the
 * name field is locked to the signed-in user, that the party size is capped, and that the terms
 * link opens. It ends on the bookings list, the reminder alarms, and firing one reminder into a
 * notification.
 */
package com.ixvero.android.activity;

import static com.ixvero.android.AppRun.tap;
import static com.ixvero.android.AppRun.waitFor;
import static com.ixvero.android.AppRun.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvero.android.AppRun;
import com.ixvero.android.MPView.FavouritePagerFragment;
import com.ixvero.android.MPView.TimeSlotView;
import com.ixvero.android.Models.Booking;
import com.ixvero.android.R;
import com.ixvero.android.controller.UserController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Booking a time slot (BookingActivityV2) from the restaurant detail, a home card and a favourite card. */
@RunWith(RobolectricTestRunner.class)
public class BookTimeSlotTest {
    /**
     * Sets up and tears down the app's environment and its server replies for the test.
     */
    @Rule public AppRun run = new AppRun();

    @Test
    public void slotsBookedFromDetailHomeCardAndFavouriteCardAreListedAndReminded() throws Exception {
        MainActivity main = run.launch();
        AppRun.logIn();
        View home = main.getWindow().getDecorView();
        // from a home card's time slot
        waitFor("Golden Dragon's card", () -> withText(home, "Golden Dragon Dim Sum") != null);
        // slots skips hidden views and slots labelled for tomorrow, so this is the first slot
        // bookable today.
        slots(card(home, "Golden Dragon Dim Sum")).get(0).performClick();
        // The receiver count is taken before the booking screen opens, so it serves as the
        // baseline for after it closes.
        int receivers = AppRun.receivers();
        BookingActivityV2 first = run.follow(BookingActivityV2.class);
        confirm(first, 1);
        // closed, the booking screen keeps no receiver
        run.close(first);
        assertEquals(receivers, AppRun.receivers());

        // from the detail: favourite it, then "Book", a day two days ahead and its 14:00 slot
        AppRun.scrollTo(home, "Nasi Lemak Corner");
        tap(home, "Nasi Lemak Corner");
        RestaurantDetailActivity detail = run.follow(RestaurantDetailActivity.class);
        // The address only appears once the restaurant's details have loaded.
        waitFor("the detail", () -> ((TextView) detail.findViewById(R.id.row_address_tv)).getText().toString().startsWith("12 Jalan Alor"));
        // Favouriting here is what puts this restaurant on the favourites page later.
        detail.findViewById(R.id.restaurantDetail_favourite_button).performClick();
        detail.findViewById(R.id.restaurant_details_book_button).performClick();
        BookingActivityV2 booking = run.follow(BookingActivityV2.class);
        View root = booking.getWindow().getDecorView();
        waitFor("the timetable", () -> !slots(root).isEmpty());
        // For a signed-in user the name field is filled in and cannot be edited.
        assertFalse(booking.findViewById(R.id.booking_user_name_et).isEnabled());
        assertEquals("Demo User", ((TextView) booking.findViewById(R.id.booking_user_name_et)).getText().toString());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        // Taps the date widget's view that shows the day-of-month number two days ahead; for
        // example, on the 10th it taps "12".
        tap(booking.findViewById(R.id.activity_booking_date_widget), String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        // the list shows the chosen day's slots once it is laid out again
        waitFor("the day's slots", () -> withText(root, "-40%") != null);
        // This slot's label shows 10 places.
        tap(root, "14:00 (10 pax)");
        // The taps are meant to reach the slot's 10 places; the toast and the count that starts
        // with "10 " show the cap held.
        for (int i = 0; i < 7; i++) booking.findViewById(R.id.booking_pax_increase_button).performClick();
        // the party is capped by the places left in the slot
        assertEquals(booking.getString(R.string.message_max_pax_reached), ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) booking.findViewById(R.id.booking_pax_tv)).getText().toString().startsWith("10 "));
        booking.findViewById(R.id.booking_small_print_tv_terms_of_use_en).performClick();
        // The terms link starts TermsOfUseActivity, checked from the queue of started activities.
        assertEquals(TermsOfUseActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        confirm(booking, 2);

        // from the favourite card, back on the main screen
        detail.finish();
        // The detail is finished first, so the app returns to MainActivity.
        run.comeBack(main);
        main.findViewById(R.id.topMenu_favourites_button).performClick();
        // The top button opens the favourites pager, and the "Favourites" tab within it selects
        // the restaurant list.
        tap(home, "Favourites");
        // The main screen's fragment at index 3 is cast to the favourites pager, whose child
        // fragments hold the two lists.
        FavouritePagerFragment pager = (FavouritePagerFragment) main.fragItemGet(3);
        View favourites = pager.favouriteRestaurantListFragment.getView();
        // The card must show both its name and a bookable slot before the tap, since slots load
        // after the card appears.
        waitFor("the favourite card", () -> withText(favourites, "Nasi Lemak Corner") != null
                && !slots(card(favourites, "Nasi Lemak Corner")).isEmpty());
        slots(card(favourites, "Nasi Lemak Corner")).get(0).performClick();
        confirm(run.follow(BookingActivityV2.class), 3);

        // the bookings are on the stand-in and in the list, with their reminders set
        run.comeBack(main);
        // The "Bookings" tab of the same pager shows the booked tickets.
        tap(home, "Bookings");
        View bookings = pager.bookingsListFragment.getView();
        waitFor("the listed bookings", () -> withText(bookings, "Golden Dragon Dim Sum") != null
                && withText(bookings, "Nasi Lemak Corner") != null);
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // each booking that is more than an hour ahead has its reminder; the 14:00 one two days ahead is
        long ahead = UserController.getShared().getAllBookings().stream()
                .filter(b -> b.getDate().getTime() - 3600000 > System.currentTimeMillis()).count();
        // At least the 14:00 booking two days ahead passes this filter.
        assertTrue(ahead >= 1);
        // Other alarms may also be set, so this only requires at least one alarm per counted
        // booking.
        assertTrue(alarms.getScheduledAlarms().size() >= ahead);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Sends the alarm's saved broadcast intent directly, as it would be sent when the alarm
        // fires.
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        waitFor("the reminder", () -> !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    /** Confirms the booking screen's choice and closes the success dialog with "Done". */
    private static void confirm(BookingActivityV2 booking, int bookings) {
        // Confirming before the timetable shows would leave no slot chosen.
        waitFor("the timetable", () -> !slots(booking.getWindow().getDecorView()).isEmpty());
        booking.findViewById(R.id.booking_confirm_button).performClick();
        // The success dialog is found by its tag.
        View dialog = AppRun.dialog(booking, "BOOKING SUCCESS DIALOG");
        dialog.findViewById(R.id.button_done).performClick();
        // Waits until the total number of bookings reaches the count the caller expects, which
        // also proves the server accepted this booking.
        waitFor("the bookings", () -> {
            ArrayList<Booking> all = UserController.getShared().getAllBookings();
            return all.size() == bookings;
        });
    }

    /** The card of the list that shows this restaurant name. */
    private static View card(View root, String name) {
        // Starts from the view that shows the name and climbs its parents.
        View view = withText(root, name);
        while (view.findViewById(R.id.restaurantShortView_listPromotion) == null) view = (View) view.getParent();
        return view;
    }

    /**
     * Hidden subtrees are skipped whole, so slots on views that are not shown are never counted.
     */
    private static List<TimeSlotView> slots(View view) {
        List<TimeSlotView> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TimeSlotView && !((TimeSlotView) view).displaysTomorrowLabel()) out.add((TimeSlotView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(slots(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
