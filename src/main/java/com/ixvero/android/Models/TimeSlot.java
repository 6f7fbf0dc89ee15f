/*
 * Models a bookable time slot with a day id, a half-hour time id, a discount and passenger limits,
 * read from a JSON object. The calendar date is not in the JSON and must be set with setDate
 * before the date-based string methods are used. Time ids go through TimetableTime for hours,
 * minutes and labels, and dates through OPDate. isExpired and isAvailableNow compare the slot with
 * the current time. The static filter picks slots for one TimetableDay.
 */
package com.ixvero.android.Models;

import android.support.annotation.NonNull;
import android.util.Log;

import com.ixvero.android.Models.Service.JSONConvertible;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.Models.Service.TimeService;
import com.ixvero.android.R;
import com.ixvero.android.activity.OffpeakApplication;

import io.fabric.sdk.android.InitializationException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public class TimeSlot extends JSONConvertible implements Serializable {

    private static final String TAG = TimeSlot.class.getName();

	private long mId;
	private int mDayId;
	private int mTimeId;
	private int mDiscount;
	private int mMaxPax;
    /**
     * Seats still open; it is shown in the display string only when mMaxPax is above zero.
     */
    private int mAvailablePax;
	
	/**
	 * Stays null until setDate; getServerDateString and getDateString throw NullPointerException
	 * before that, while isExpired treats null as not expired.
	 */
	private OPDate mDate;
	
	private String dayLabel = null;
	private boolean isNewDay = false;
	
	public TimeSlot() {
        super();
        Log.v(TAG, "Initialise TimeSlot");
	}
	
    /**
     * Any missing key or wrong value type makes the JSONObject getters throw; the message is
     * passed on as an InitializationException, so no half-built slot is returned.
     */
    public TimeSlot(JSONObject jsonObject) throws InitializationException {
        try {
            mId = jsonObject.getLong("id");
            mDayId = jsonObject.getInt("day_id");
            mTimeId = jsonObject.getInt("time_id");
            mDiscount = jsonObject.getInt("discount");
            mMaxPax = jsonObject.getInt("max_pax");
            mAvailablePax = jsonObject.getInt("available_pax");
        } catch (Exception e) {
            e.printStackTrace();
            throw new InitializationException(e.getMessage());
        }

	}

	public void setDate(@NonNull OPDate date) {
		mDate = date;
	}
	
	@NonNull public OPDate getDate() {
		return mDate;
	}
	
	public int getId() { return (int) mId; }
	public int getDayId() { return mDayId; }
	public int getTimeId() { return mTimeId; }
	public int getDiscount() { return mDiscount; }
	public int getMaxPax() { return mMaxPax; }
    public int getAvailablePax() {return mAvailablePax;}
	public boolean getIsNewDay() { return isNewDay; }
	
	public String getDay() {
		isAvailableNow();
		return TimetableDay.dayForDayId(mDayId).getName();
	}
	
	public String getTimeString() {
		return TimetableTime.stringForTimeId(mTimeId);
	}
	
    /**
     * For time id 38, max pax 10 and 4 available, this gives "18:30 (4 " plus the pax label and
     * ")"; with max pax 0 or less it is just "18:30".
     */
    public String getTimeSlotDisplayString() {
        StringBuilder builder = new StringBuilder(TimetableTime.stringForTimeId(mTimeId));
        if (mMaxPax > 0) {
            builder.append(" (").append(mAvailablePax).append(" ").append(OffpeakApplication.getContext().getString(R.string.promotion_item_pax_190)).append(")" );
        }
        return builder.toString();
    }
	
	public String getServerDateString() {
		// Joins the zero-padded server date and the "HH:mm" time with one space.
		return mDate.toServerString() + " " + getTimeString();
	}
	
	public String getDateString() {
		return mDate.toFullString();
	}
	
	public String getDiscountString() {
		// A discount of 20 gives "-20%".
		return "-" + mDiscount + "%";
	}
	
	/**
	 * Only a slot dated today can expire; past and future dates both give false.
	 */
	public boolean isExpired() {
		if (mDate == null) {
			return false;
		}
		
		if (mDate.equals(OPDate.today())) {
			Calendar calendar = LocationClient.getCurrentTime();
			
			int bookingHour = TimetableTime.hourForTimeId(mTimeId);
			int bookingMinute = TimetableTime.minuteForTimeId(mTimeId);
			
			int nowMinute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
			int bookingMinuteTotal = bookingHour * 60 + bookingMinute;
			
			// Strictly greater, so a slot is not expired during its own starting minute. Time id
			// 39 gives 19 * 60 = 1140, so at 19:00 it is still valid, and at 19:01 (1141) it is
			// expired.
			return nowMinute > bookingMinuteTotal;
		}
		
		return false;
	}
	
	public boolean isAvailableNow() {
		Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeService.getTimeZoneByCountryCode());
        // Calendar's Sunday-to-Saturday values 1 to 7 become 0 to 6 here before comparison with
        // the day id.
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // day id 8 matches every day of the week
        if (day_of_week == mDayId || mDayId == 8){
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            int bookingHour = TimetableTime.hourForTimeId(mTimeId);
            int bookingMinute = TimetableTime.minuteForTimeId(mTimeId);
            // Bookings start on the hour or half hour. With a :30 booking this allows the first
            // quarter of the same hour, so for 12:30 a time of 12:10 returns true. With an :00
            // booking minute is never below 0, so this branch is false.
            if (hour == bookingHour) {
                return minute < bookingMinute && minute < 15;
            } else if (hour == bookingHour - 1) {
                // One hour earlier, a :30 booking is open after :45 (11:50 for 12:30). An :00
                // booking is open strictly between :15 and :45 (11:20 for 12:00).
                if (bookingMinute == 30) {
                    return minute > 45;
                } else {
                    return  minute > 15 && minute < 45;
                }
            }
        }
		return false;
	}
	
	/**
	 * Keeps the original order and matches only equal day ids, so a slot with day id 8 is kept
	 * only when the given day's id is also 8.
	 */
	@NonNull public static ArrayList<TimeSlot> filter(@NonNull ArrayList<TimeSlot> timeSlots, TimetableDay day) {
		ArrayList<TimeSlot> filtered = new ArrayList<>();
		for (TimeSlot timeSlot : timeSlots) {
			if (timeSlot.getDayId() == day.getId()) {
				filtered.add(timeSlot);
			}
		}
		return filtered;
	}

    /**
     * The new slot gets the id, day and time ids, discount, pax counts, day label and new-day
     * flag; the date is left unset on the copy.
     */
    public TimeSlot copy() {
        TimeSlot article = new TimeSlot();
        article.mId = mId;
        article.mDayId = mDayId;
        article.mTimeId = mTimeId;
        article.mDiscount = mDiscount;
        article.mMaxPax = mMaxPax;
        article.mAvailablePax = mAvailablePax;
        article.dayLabel = dayLabel;
        article.isNewDay = isNewDay;
        return article;
    }
}
