/*
 * Reads hand-built JSON into the app's models under Robolectric. A FeedItem written with toJson
 * and read back keeps its destination id, and a recommendation reply yields its area's name and
 * position. A timetable reply with one slot per day id gives each date its weekday's slot, or the
 * holiday slot when the reply names that date as a holiday.
 */
package com.ixvero.android.Models;

import com.ixvero.android.Models.Restaurant.RestaurantTimetable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/**
 * The server's and the app's own JSON read into models.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJsonTest {

    @Test
    public void savedFeedItemKeepsWhereItLeads() throws Exception {
        FeedItem saved = new FeedItem("Booked", "Table for 2", FeedItem.Type.booking, new Date(), null, "42", true);

        assertEquals("42", new FeedItem(saved.toJson()).getDestinationId());
    }

    @Test
    public void recommendedAreasAreReadFromTheReply() throws Exception {
        JSONObject reply = new JSONObject().put("restaurants", new JSONArray()).put("cuisines", new JSONArray())
                .put("locations", new JSONArray().put(new JSONObject().put("id", 9).put("name", "Bukit Bintang")
                        .put("image", "https://img.example/img/bb.png").put("lat", 3.146).put("lng", 101.711)));

        RecommendationArea area = new Recommendation(reply).getLocationList().get(0);

        assertEquals("Bukit Bintang", area.getName());
        assertEquals(3.146, area.getLat(), 1e-9);
        assertEquals(101.711, area.getLng(), 1e-9);
    }

    @Test
    public void eachDateGetsItsWeekdaySlotsAndAHolidayTheHolidaySlots() throws Exception {
        // One slot for each day id: 0 Sunday to 6 Saturday, and 7 for public holidays.
        JSONArray slots = new JSONArray();
        for (int dayId = 0; dayId <= 7; dayId++) {
            // Each slot id is 100 plus its day id, so an id shows which day's slot a date got,
            // such as 102 for Tuesday and 107 for the holiday slot.
            slots.put(new JSONObject().put("id", 100 + dayId).put("day_id", dayId).put("time_id", 39)
                    .put("discount", 30).put("max_pax", 0).put("available_pax", 0));
        }
        OPDate tomorrow = OPDate.tomorrow();
        // The holiday's date is written as month/date/year from tomorrow's own getters, so it
        // names the same day the timetable is later asked about.
        JSONObject holiday = new JSONObject().put("holiday", "Merdeka")
                .put("date", tomorrow.getMonth() + "/" + tomorrow.getDate() + "/" + tomorrow.getYear());
        JSONObject reply = new JSONObject().put("timetable", slots).put("blockDay", new JSONArray())
                .put("holiday", new JSONArray().put(holiday));

        RestaurantTimetable timetable = new RestaurantTimetable(reply, RestaurantTimetable.Mode.FIFTEEN_DAYS);

        // two days ahead, as today's slot is dropped once its time has passed
        OPDate later = OPDate.next15Days().get(2);
        // Calendar numbers Sunday 1 to Saturday 7, so subtracting one gives the day id; for
        // example, a Wednesday is 4, which gives day id 3 and an expected slot of 103.
        int laterId = later.calendar().get(Calendar.DAY_OF_WEEK) - 1;
        ArrayList<TimeSlot> onLater = timetable.getTimetableDayForDate(later).getTimeSlots();
        ArrayList<TimeSlot> onHoliday = timetable.getTimetableDayForDate(tomorrow).getTimeSlots();
        assertEquals(1, onLater.size());
        assertEquals(100 + laterId, onLater.get(0).getId());
        assertEquals(1, onHoliday.size());
        // Tomorrow falls on some weekday, yet its only slot is 107, the holiday's.
        assertEquals(107, onHoliday.get(0).getId());
    }
}
