/*
 * Holds a booking ID and a calendar event ID as two public long fields, with no behavior.
 */
package com.ixvero.android.Models.Service;

public class BookCalendar {
    public long bookingID;
    public long calendarEventID;
}
