package com.ixvero.android.MPView.IView;

import android.support.annotation.NonNull;

import com.ixvero.android.Models.TimeSlot;

/**
 * Told when a time slot of a TimeSlotView or TimeSlotViewer is picked.
 */
public interface OnTimeSlotSelectedListener {
    void onTimeSlotSelected(@NonNull TimeSlot timeSlot);
}
