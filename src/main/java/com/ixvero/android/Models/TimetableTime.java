/*
 * Maps numbered half-hour time ids to hour, minute and "HH:mm" label. Ids run from 1 for 00:00 to
 * 48 for 23:30. The static helpers do the arithmetic and lookup. TimeSlot uses them too, and
 * instances wrap one id with its label for a full-day list.
 */
package com.ixvero.android.Models;

import java.util.ArrayList;

public class TimetableTime {
    private static final String TAG = TimetableTime.class.getName();

    private String mString;
    private int mId;

    private TimetableTime(String string, int id) {
        mString = string;
        mId = id;
    }

    public String getString() {
        return mString;
    }

    public int getId() {
        return mId;
    }

    public int hour() {
        return TimetableTime.hourForTimeId(mId);
    }

    public int minute() {
        return TimetableTime.minuteForTimeId(mId);
    }

    /**
     * Builds all 48 half-hour entries from 00:00 to 23:30 in order, with a fresh list on each
     * call.
     */
    public static ArrayList<TimetableTime> defaultList() {
        ArrayList<TimetableTime> list = new ArrayList<>();
        for (int i=1; i<=48; i++) {
            TimetableTime time = new TimetableTime(TimetableTime.stringForTimeId(i), i);
            list.add(time);
        }

        return list;
    }

    // time ids are half-hour slots starting at 1 for 00:00
    static int hourForTimeId(int timeId) {
        // Integer division pairs the ids, so ids 25 and 26 both give hour 12.
        return (timeId - 1) / 2;
    }

    static int minuteForTimeId(int timeId) {
        // Odd ids give 0 and even ids give 30, so id 26 gives 30 and 12:30 with the hour above.
        return ((timeId - 1) % 2) * 30;
    }

    /**
     * Gives the label for ids 1 through 48; any other id, such as 0 or 49, falls through to
     * "ERROR".
     */
    static String stringForTimeId(int timeId) {
        switch (timeId) {
            case 1: return "00:00";
            case 2: return "00:30";

            case 3: return "01:00";
            case 4: return "01:30";

            case 5: return "02:00";
            case 6: return "02:30";

            case 7: return "03:00";
            case 8: return "03:30";

            case 9: return "04:00";
            case 10: return "04:30";

            case 11: return "05:00";
            case 12: return "05:30";

            case 13: return "06:00";
            case 14: return "06:30";

            case 15: return "07:00";
            case 16: return "07:30";

            case 17: return "08:00";
            case 18: return "08:30";

            case 19: return "09:00";
            case 20: return "09:30";

            case 21: return "10:00";
            case 22: return "10:30";

            case 23: return "11:00";
            case 24: return "11:30";

            case 25: return "12:00";
            case 26: return "12:30";

            case 27: return "13:00";
            case 28: return "13:30";

            case 29: return "14:00";
            case 30: return "14:30";

            case 31: return "15:00";
            case 32: return "15:30";

            case 33: return "16:00";
            case 34: return "16:30";

            case 35: return "17:00";
            case 36: return "17:30";

            case 37: return "18:00";
            case 38: return "18:30";

            case 39: return "19:00";
            case 40: return "19:30";

            case 41: return "20:00";
            case 42: return "20:30";

            case 43: return "21:00";
            case 44: return "21:30";

            case 45: return "22:00";
            case 46: return "22:30";

            case 47: return "23:00";
            case 48: return "23:30";
        }

        return "ERROR";
    }
}
