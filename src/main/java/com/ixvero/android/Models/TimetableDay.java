package com.ixvero.android.Models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvero.android.R;
import com.ixvero.android.activity.OffpeakApplication;

import java.util.Calendar;

/**
 * A day of the week and the day id the server gives time slots, 0 for Sunday to 6 for Saturday,
 * with 7 for public holidays. The day-of-week counterpart of TimetableTime.
 */
public class TimetableDay {

    private static final TimetableDay[] WEEK = {
            new TimetableDay(R.string.sunday, 0),
            new TimetableDay(R.string.monday, 1),
            new TimetableDay(R.string.tuesday, 2),
            new TimetableDay(R.string.wednesday, 3),
            new TimetableDay(R.string.thursday, 4),
            new TimetableDay(R.string.friday, 5),
            new TimetableDay(R.string.saturday, 6)
    };

    public static final TimetableDay PUBLIC_HOLIDAY = new TimetableDay(R.string.public_holidays, 7);

    private int mNameId;
    private int mId;

    private TimetableDay(int nameId, int id) {
        mNameId = nameId;
        mId = id;
    }

    /**
     * The day name in the app's language.
     */
    public String getName() {
        return OffpeakApplication.getContext().getString(mNameId);
    }

    public int getId() {
        return mId;
    }

    /**
     * Returns null for an id that names no day, such as 8 (every day).
     */
    @Nullable
    public static TimetableDay dayForDayId(int dayId) {
        if (dayId == PUBLIC_HOLIDAY.mId) {
            return PUBLIC_HOLIDAY;
        }
        return (dayId >= 0 && dayId < WEEK.length) ? WEEK[dayId] : null;
    }

    @NonNull
    public static TimetableDay dayForDate(@NonNull OPDate date) {
        // DAY_OF_WEEK is 1 for Sunday, so one is taken off to reach the day id.
        return WEEK[date.calendar().get(Calendar.DAY_OF_WEEK) - 1];
    }
}
