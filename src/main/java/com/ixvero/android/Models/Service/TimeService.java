/*
 * Time helpers for bookings and timetable slots: a time zone chosen from the user's country, a
 * day-only comparison of calendars, a check for whether a booking has passed, and filters over
 * ServiceHost.allTime for slots more than 15 minutes after the time from ViewHelper's calendar.
 */
package com.ixvero.android.Models.Service;

import android.support.annotation.Nullable;

import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.TimetableTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Service to calculation with time
 */

public class TimeService {
    /**
     * Codes must match these lower-case values exactly. Any other code falls back to the device
     * zone, and a null code makes the String switch throw NullPointerException.
     */
    public static TimeZone getTimeZoneByCountryCode() {
        String countryCode = LocationClient.sharedInstance().getCountry().countryCode();
        switch (countryCode) {
            case "sg" :
            case "my" :
                return TimeZone.getTimeZone("GMT+8");
            case "th" :
            case "vn" :
                return TimeZone.getTimeZone("GMT+7");
            default:
                return TimeZone.getDefault();
        }
    }

    /**
     * Ignores time of day and reads each calendar in its own zone; returns -1, 0 or 1.
     */
    public static int compareCalendarDate(Calendar cal1, Calendar cal2) {
        // A sortable day key used only for ordering: year 10, month 2, day 5 gives 3720 +
        // 62 + 5 = 3787. Calendar months are zero-based.
        int cal1Date = cal1.get(Calendar.YEAR)*372 + cal1.get(Calendar.MONTH)*31 + cal1.get(Calendar.DATE);
        int cal2Date = cal2.get(Calendar.YEAR)*372 + cal2.get(Calendar.MONTH)*31 + cal2.get(Calendar.DATE);

        if (cal1Date > cal2Date) {
            return 1;
        } else if (cal1Date < cal2Date) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * A null date counts as expired.
     */
    public static boolean isBookingExpired(Date bookingDate) {
        if (bookingDate == null) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeService.getTimeZoneByCountryCode());
        Calendar booking = Calendar.getInstance();
        booking.setTimeInMillis(bookingDate.getTime());
        // Compares absolute milliseconds, so a booking at exactly the current instant counts as
        // expired.
        if (booking.getTimeInMillis() > now.getTimeInMillis()) {
            return false;
        } else {
            return true;
        }
    }

    @Nullable
    public static String getSoonestTimetableTime() {
        Calendar calendar = ViewHelper.getCalendar();
        int minute = calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE);
        for(TimetableTime time : ServiceHost.allTime) {
            // The slot must be strictly more than 15 minutes ahead. At 10:00 (600) the cut is 615,
            // so 10:15 is skipped and 10:30 (630) is taken. The first match in list order wins,
            // and slots never wrap past midnight, so late in the day this yields null.
            if (time.hour()*60+time.minute() > minute+15) {
                return time.getString();
            }
        }
        return null;
    }

    public static List<String> getUpcomingTimetableTimes() {
        List<String> result = new ArrayList<>();

        Calendar calendar = ViewHelper.getCalendar();
        int minute = calendar.get(Calendar.HOUR_OF_DAY)*60+calendar.get(Calendar.MINUTE);
        for(TimetableTime time : ServiceHost.allTime) {
            // Keeps every match in list order, and gives an empty list rather than null when none
            // qualify.
            if (time.hour()*60+time.minute() > minute+15) {
                result.add(time.getString());
            }
        }
        return result;
    }

    public static boolean restaurantIsAvailableAtTime(String timetableTime, Restaurant restaurant) {
        //TODO: implement
        return false;
    }
}
