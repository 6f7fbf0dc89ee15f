/*
 * One dated day in a restaurant timetable: its remaining time slots, each stamped with that date,
 * plus an optional reason why no discounts apply. One constructor filters a supplied slot list,
 * dropping slots that have expired or are fully booked. The other parses slots and the reason from
 * a JSON day object.
 */
package com.ixvero.android.Models.Restaurant;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvero.android.Models.OPDate;
import com.ixvero.android.Models.TimeSlot;

import io.fabric.sdk.android.InitializationException;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestaurantTimetableDay implements Serializable {
    @NonNull
    private OPDate mDate;

    @NonNull
    private ArrayList<TimeSlot> mTimeSlots;

    // Set the timeslot's date to this.mDate, in case timeSlots is a weekly master timetable
    // Remove any expired time slots
    RestaurantTimetableDay(@NonNull OPDate date, @NonNull ArrayList<TimeSlot> timeSlots, @Nullable String reason) {
        mDate = date;
        mTimeSlots = new ArrayList<>();
        for(TimeSlot slot: timeSlots) {
            // setDate is applied to the result of copy(), not to the slot in the passed list.
            TimeSlot newSlot = slot.copy();
            newSlot.setDate(date);
            // Drops a slot that has expired, or one that has a positive maximum party size but no
            // available places left. A slot with a maximum of 0 is kept whatever its availability.
            if (newSlot.isExpired() || (newSlot.getMaxPax() > 0 && slot.getAvailablePax() == 0)) continue;
            mTimeSlots.add(newSlot);
        }
        mNoDiscountsReason = reason;
    }

    // Construct timetable day from json
    RestaurantTimetableDay(@NonNull OPDate date, JSONObject json) throws InitializationException {
        mDate = date;
        try {
            mTimeSlots = new ArrayList<>();
            // Unlike the other constructor, this one does no expiry or availability filtering.
            JSONArray timeSlotArray = json.getJSONArray("time_slots");
            for(int i = 0; i < timeSlotArray.length(); i++) {
                TimeSlot aSlot = new TimeSlot(timeSlotArray.getJSONObject(i));
                aSlot.setDate(date);
                mTimeSlots.add(aSlot);
            }
            // The server may send the literal text "null", which is treated the same as a missing
            // reason.
            if (json.has("reason") && !json.getString("reason").equals("null")) {
                mNoDiscountsReason = json.getString("reason");
            }
        } catch (Exception e) {
            // Errors are only printed, not rethrown. The day keeps whatever slots were parsed
            // before the failure, and an empty list if "time_slots" is missing.
            e.printStackTrace();
        }
    }

    /**
     * Null when the day has no reason, which is always the case for ordinary weekdays.
     */
    @Nullable
    private String mNoDiscountsReason;

    @NonNull
    public OPDate getDate() {
        return mDate;
    }

    @NonNull
    public ArrayList<TimeSlot> getTimeSlots() {
        return mTimeSlots;
    }

    @Nullable
    public String getNoDiscountsReason() {
        return mNoDiscountsReason;
    }
}
