/*
 * Holds a restaurant's bookable time slots grouped into dated days, built in one of two modes. In
 * two-day mode, ready-made "today" and "tomorrow" objects from the JSON become two days. In
 * fifteen-day mode, a weekly master slot list is combined with block days and public holidays. For
 * each upcoming date, a block day gives an empty day, a public holiday gives the holiday slots,
 * and any other date gives the slots for its weekday. Callers look up one day by date or take
 * every slot flattened in day order. All parse failures are rethrown as InitializationException.
 */
package com.ixvero.android.Models.Restaurant;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvero.android.Models.OPDate;
import com.ixvero.android.Models.TimeSlot;
import com.ixvero.android.Models.TimetableDay;

import io.fabric.sdk.android.InitializationException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Timetable is a set of TimeSlot
 * Can get 2-day henceforward & 15-day henceforward timetable
 */

public class RestaurantTimetable implements Serializable {
    public enum Mode {
        TWO_DAYS,
        FIFTEEN_DAYS
    }

    /**
     * Kept in the order the days were added: today then tomorrow, or the order OPDate returns its
     * dates.
     */
    @NonNull private ArrayList<RestaurantTimetableDay> mDays;
    @NonNull private Mode mMode;

    @NonNull
    public Mode getMode() {
        return mMode;
    }

    @Nullable
    public RestaurantTimetableDay getTimetableDayForDate(OPDate date) {
        // Linear search using OPDate equality. It returns null for any date outside the built
        // window.
        for(RestaurantTimetableDay day : mDays) {
            if (day.getDate().equals(date)) {
                return day;
            }
        }
        return null;
    }

    // Construct timetable from json
    public RestaurantTimetable(JSONObject json, @NonNull Mode mode) throws InitializationException {
        mMode = mode;
        // Expects "today" and "tomorrow" objects in the JSON, each with its own slot array.
        if (mode == Mode.TWO_DAYS) {
            try {
                JSONObject todayJson = json.getJSONObject("today");
                JSONObject tomorrowJson = json.getJSONObject("tomorrow");
                mDays = new ArrayList<>();
                mDays.add(new RestaurantTimetableDay(OPDate.today(), todayJson));
                mDays.add(new RestaurantTimetableDay(OPDate.tomorrow(), tomorrowJson));
            } catch (Exception e) {
                e.printStackTrace();
                throw new InitializationException(e.getMessage());
            }
        } else { // Mode is 15 days
            try {
                // All three arrays are required; a missing one aborts construction with
                // InitializationException.
                JSONArray timetableJson = json.getJSONArray("timetable");
                JSONArray blockDaysJson = json.getJSONArray("blockDay");
                JSONArray publicHolidaysJson = json.getJSONArray("holiday");
                ArrayList<TimeSlot> timeSlots = new ArrayList<>();
                ArrayList<Holiday> holidays = new ArrayList<>();

                for(int i = 0; i < timetableJson.length(); i++) {
                    JSONObject slot = timetableJson.getJSONObject(i);
                    // These slots form a weekly master list. They are filtered per date below
                    // rather than stored directly.
                    timeSlots.add(new TimeSlot(slot));
                }

                for(int i = 0; i < blockDaysJson.length(); i++) {
                    JSONObject bd = blockDaysJson.getJSONObject(i);
                    // Block days and public holidays go into one list. Each entry's type comes
                    // from its keys, not from which array it came from.
                    holidays.add(new Holiday(bd));
                }

                for(int j = 0; j < publicHolidaysJson.length(); j++) {
                    JSONObject ph = publicHolidaysJson.getJSONObject(j);
                    holidays.add(new Holiday(ph));
                }

                mDays = new ArrayList<>();

                ArrayList<OPDate> dates = new ArrayList<>();
                if(mMode == Mode.FIFTEEN_DAYS) {
                    dates = OPDate.next15Days();
                } else {
                    dates = OPDate.next2Days();
                }

                for(OPDate date: dates) {
                    // A date can have several holiday entries; the helper below decides which one
                    // applies.
                    Holiday thisDayHoliday = holidayForDate(holidays, date);

                    // A block day wins over everything else: that date gets no slots, and the
                    // holiday title becomes the reason shown for no discounts.
                    if(thisDayHoliday != null && thisDayHoliday.isBlockDay()) {
                        mDays.add( new RestaurantTimetableDay(date, new ArrayList<TimeSlot>(), thisDayHoliday.mTitle) );
                    } else if (thisDayHoliday != null && thisDayHoliday.isPublicHoliday()) {
                        // Public holidays use the slots tagged for public holidays instead of the
                        // slots for that weekday.
                        mDays.add( new RestaurantTimetableDay(date, TimeSlot.filter(timeSlots, TimetableDay.PUBLIC_HOLIDAY), thisDayHoliday.mTitle) );
                    } else {
                        // An ordinary date takes the master slots for its weekday and has no
                        // reason text.
                        TimetableDay day = TimetableDay.dayForDate(date);
                        mDays.add( new RestaurantTimetableDay(date, TimeSlot.filter(timeSlots, day), null) );
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // The message of the underlying failure is kept, but its type and stack are
                // replaced by InitializationException.
                throw new InitializationException(e.getMessage());
            }
        }

    }

    // Return the first blockday if any, or the last other holiday on that date, or Null
    @Nullable
    private static Holiday holidayForDate(ArrayList<Holiday> holidays, OPDate date) {
        // Example: public holiday A then block day B on the same date returns B. Two public
        // holidays A then C return C.
        Holiday foundHoliday = null;
        for (Holiday aHoliday: holidays) {
            if (aHoliday.mDate.equals(date)) {
                if (aHoliday.isBlockDay()) {
                    return aHoliday;
                } else {
                    foundHoliday = aHoliday;
                }
            }
        }
        return foundHoliday;
    }

    private enum HolidayType {
        BLOCK_DAY,        // No deal
        PUBLIC_HOLIDAY
    }
    private class Holiday {
        @NonNull
        private HolidayType mType;
        @NonNull
        private OPDate mDate;
        @NonNull
        private String mTitle;

        /**
         * A "reason" key makes a block day and takes priority over a "holiday" key. A "holiday"
         * key alone makes a public holiday. A "date" that OPDate cannot parse fails construction.
         */
        Holiday(JSONObject json) throws InitializationException {
            try {
                OPDate date = OPDate.fromString(json.getString("date"));
                String title = null;
                HolidayType type = null;
                if (json.has("reason")) {
                    title = json.getString("reason");
                    type = HolidayType.BLOCK_DAY;
                } else if (json.has("holiday")) {
                    title = json.getString("holiday");
                    type = HolidayType.PUBLIC_HOLIDAY;
                }
                // An entry with neither key is rejected, so a Holiday never holds a null title or
                // type. The rejection is rewrapped by the catch below.
                if (title == null) throw new InitializationException("Null field in Restaurant Holiday");
                mDate = date;
                mTitle = title;
                mType = type;
            } catch (Exception e) {
                e.printStackTrace();
                throw new InitializationException(e.getMessage());
            }
        }

        boolean isBlockDay() {
            return mType == HolidayType.BLOCK_DAY;
        }

        boolean isPublicHoliday() {
            return mType == HolidayType.PUBLIC_HOLIDAY;
        }
    }

    public ArrayList<TimeSlot> timeSlots() {
        ArrayList<TimeSlot> slots = new ArrayList<>();
        // Joins every day's remaining slots in day order. The result is a new list, but it holds
        // the days' own slot objects.
        for(RestaurantTimetableDay day: mDays) {
            slots.addAll(day.getTimeSlots());
        }
        return slots;
    }

}
