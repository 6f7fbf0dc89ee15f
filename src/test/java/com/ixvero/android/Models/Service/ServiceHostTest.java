/*
 * Tests ServiceHost's static booking lists and lookups. It sorts tickets by time in both
 * directions across two date formats, removes a cancelled ticket from both the upcoming and
 * history lists, loads the country's themes from the server, and maps server error codes to text.
 * ServiceHost keeps these lists in static fields, so each test assigns the fields it relies on
 * before acting.
 */
package com.ixvero.android.Models.Service;

import com.ixvero.android.AppRun;
import com.ixvero.android.Models.Booking;
import com.ixvero.android.Models.User;
import com.ixvero.android.activity.OffpeakApplication;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ServiceHostTest {
    /**
     * Sets up and tears down the app's environment and its server replies for each test.
     */
    @Rule public AppRun run = new AppRun();

    /** A booking as Booking/GetByUserEmail gives it, read the way OPBaseActivity reads it. */
    private static Booking booking(long id, String date) throws JSONException {
        // Only id and booking_at vary between bookings; the other fields are fixed.
        JSONObject json = new JSONObject().put("user_id", 1).put("country_code", "my").put("id", id)
                .put("book_code", "B" + id).put("restaurant_id", 7).put("restaurant_name", "R")
                .put("timetable_id", "3").put("pax", 2).put("phone", "1").put("discount", 30)
                .put("booking_at", date).put("email", "a@b.c").put("image", "").put("status", 1).put("name", "N");
        Booking booking = new Booking(json);
        booking.setTimeTableBooking();
        return booking;
    }

    /**
     * Reduces a list to its ids in order, so the assertions compare plain sequences.
     */
    private static ArrayList<Long> ids(ArrayList<Booking> bookings) {
        ArrayList<Long> ids = new ArrayList<>();
        for (Booking booking : bookings) ids.add(booking.getBookingId());
        return ids;
    }

    @Test
    public void upcomingTicketsSortSoonestFirstAndHistoryLatestFirst() throws Exception {
        // Two date formats are mixed. Booking 2 is 05/01/2031 at noon (month first, 12-hour),
        // booking 3 is May 2 at 18:30 and booking 1 is May 3 at 19:00, so the ascending order is
        // 2, 3, 1.
        ArrayList<Booking> upcoming = new ArrayList<>(Arrays.asList(booking(1, "2031-05-03 19:00:00"),
                booking(2, "05/01/2031 12:00:00 PM"), booking(3, "2031-05-02 18:30:00")));
        // This copies the list, not the bookings, so both sorts start from the same order on the
        // same objects.
        ArrayList<Booking> history = new ArrayList<>(upcoming);

        // true sorts soonest first; false, on the next line, sorts latest first.
        ServiceHost.sortBookingTicketByTimeEnd(upcoming, true);
        ServiceHost.sortBookingTicketByTimeEnd(history, false);

        assertEquals(Arrays.asList(2L, 3L, 1L), ids(upcoming));
        assertEquals(Arrays.asList(1L, 3L, 2L), ids(history));
    }

    @Test
    public void cancelledTicketLeavesUpcomingAndHistory() throws Exception {
        // Booking 2 is in both lists, so one removal must clear it from each.
        ServiceHost.allBooking = new ArrayList<>(Arrays.asList(booking(1, "2031-05-03 19:00:00"), booking(2, "2031-05-04 19:00:00")));
        ServiceHost.allHistoryBooking = new ArrayList<>(Arrays.asList(booking(3, "2020-05-04 19:00:00"), booking(2, "2031-05-04 19:00:00")));

        // The cancel panel holds its own copy of the booking.
        ServiceHost.removeBookingTicket(booking(2, "2031-05-04 19:00:00"), OffpeakApplication.getContext());

        // The removed booking was a fresh object with the same id, so removal does not depend on
        // holding the same instance as the lists.
        assertEquals(Arrays.asList(1L), ids(ServiceHost.allBooking));
        assertEquals(Arrays.asList(3L), ids(ServiceHost.allHistoryBooking));
    }

    @Test
    public void themesOfTheCountryAreLoadedFromTheServer() {
        // Clearing the field first means the wait only ends when the load assigns a new list.
        ServiceHost.allThemes = null;
        ServiceHost.getAllThemeByCountry();
        AppRun.waitFor("the themes", () -> ServiceHost.allThemes != null);
        // The two themes keep the order of the server's reply.
        assertEquals(2, ServiceHost.allThemes.size());
        assertEquals("Date Night", ServiceHost.allThemes.get(0).Name);
        assertEquals("Local Eats", ServiceHost.allThemes.get(1).Name);
    }

    @Test
    public void serverErrorCodeReachesTheScreenAsText() {
        final String[] message = new String[1];
        // Only the user id is set, so the update has no name and the server rejects it with an
        // error code.
        User user = new User();
        user.userId = 1;
        NetworkingClient.sharedInstance().updateUserInfo(user, new NetworkingObjectListener<User>() {
            @Override
            public void onSuccess(User result) {
                message[0] = "success";
            }

            @Override
            public void onError(int code, String text) {
                message[0] = text;
            }
        });
        AppRun.waitFor("the update's answer", () -> message[0] != null);
        // The listener receives the text for the server's error code, not the code itself.
        assertEquals("name is null or whitespace", message[0]);
        // getErrorContent maps a known code to its text.
        assertEquals("pass is null or whitespace", ServiceHost.getErrorContent("OUU006"));
        // An unknown code falls back to the general message.
        assertEquals("An error has occurred.", ServiceHost.getErrorContent("XYZ001"));
    }
}
