/*
 * Represents a calendar day as separate day, 1-based month and year values, without any time of
 * day. Instances come from the current time via LocationClient.getCurrentTime(), from
 * "month/day/year" text, or from a Parcel. The static helpers build and keep lists of upcoming
 * days. The class formats a day for display, using a string resource and TimetableDay for the
 * weekday name, and for the server as "year-MM-DD".
 */
package com.ixvero.android.Models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.R;
import com.ixvero.android.activity.OffpeakApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class OPDate implements Parcelable, Serializable {
	/**
	 * Day of month, month from 1 to 12 and full year; each factory adds 1 to Calendar's 0-based
	 * month before storing it.
	 */
	private int mDate;
	private int mMonth;
	private int mYear;
	
	/**
	 * Filled on the first call to next2Days or next15Days and then returned unchanged, so every
	 * caller gets the same list instance.
	 */
	private static ArrayList<OPDate> sNext2Days;
	private static ArrayList<OPDate> sNext15Days;
	
	public static final Parcelable.Creator<OPDate> CREATOR = new Parcelable.Creator<OPDate>() {
        public OPDate createFromParcel(Parcel in) {
            return new OPDate(in);
        }

        public OPDate[] newArray(int size) {
            return new OPDate[size];
        }
    };
    
	private OPDate(int d, int m, int y) {
		mDate = d;
		mMonth = m;
		mYear = y;
	}
	
	public int getDate() { return mDate; }
	public int getMonth() { return mMonth; }
	public int getYear() { return mYear; }
	
	/**
	 * Matches only objects whose class is exactly OPDate and that have the same day, month and
	 * year; null gives false.
	 */
	public boolean equals(Object o) {
		if (o == null || o.getClass() != OPDate.class) {
			return false;
		}
		
		OPDate date = (OPDate) o;
		return mDate == date.getDate() && mMonth == date.getMonth() && mYear == date.getYear();
	}
	
	@Override
	public int hashCode() {
		// Built from the same three fields that equals compares, so equal dates hash alike; for
		// year 1, month 2, day 3 the result is (31 + 2) * 31 + 3 = 1026.
		return (mYear * 31 + mMonth) * 31 + mDate;
	}
	
	/**
	 * Expects three "/"-separated parts in month/day/year order; any other count throws. An empty
	 * part, as in "1//3", still gives three parts, and Integer.valueOf then throws
	 * NumberFormatException.
	 */
	@NonNull public static OPDate fromString(String string) throws Exception {
		String[] components = string.split("/");
		if (components.length != 3) {
			throw new Exception("Unable to parse date.");
		}
		// The constructor takes day, month, year, so part 1 is the day and part 0 the month.
		return new OPDate(Integer.valueOf(components[1]), Integer.valueOf(components[0]), Integer.valueOf(components[2]));
	}
	
	@NonNull public String toFullString() {
		String month;
		switch (mMonth) {
			case 1: month = "January"; break;
			case 2: month = "February"; break;
			case 3: month = "March"; break;
			case 4: month = "April"; break;
			case 5: month = "May"; break;
			case 6: month = "June"; break;
			case 7: month = "July"; break;
			case 8: month = "August"; break;
			case 9: month = "September"; break;
			case 10: month = "October"; break;
			case 11: month = "November"; break;
			case 12: month = "December"; break;
			// Months outside 1 to 12 are shown as their number instead of a name.
			default: month = String.valueOf(mMonth); break;
		}
        String format = OffpeakApplication.getContext().getString(R.string.title_display_day_and_date_sdsd);
		// The arguments go into the localised format in this order: weekday name, day, month name,
		// year.
		return String.format(format, dayOfWeek(), mDate, month, mYear);
	}
	
	/**
	 * Compares the same fields as equals but reads them from the argument directly, so a null
	 * argument throws NullPointerException.
	 */
	public boolean isEqualTo(OPDate date) {
		return mDate == date.getDate() && mMonth == date.getMonth() && mYear == date.getYear();
	}
	
	@NonNull public static OPDate today() {
		Calendar calendar = LocationClient.getCurrentTime();
		return new OPDate(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
	}
	
	@NonNull public static OPDate tomorrow() {
		Calendar calendar = LocationClient.getCurrentTime();
		// Calendar.add carries into the month and year, so the day after the last day of December
		// gives January 1 of the next year.
		calendar.add(Calendar.DATE, 1);
		return new OPDate(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
	}
	
	@NonNull public String dayOfWeek() {
		return TimetableDay.dayForDate(this).getName();
	}
	
	@NonNull public  Calendar calendar() {
		// Only the year, month and day are overwritten, so the returned Calendar keeps the current
		// hour, minute and second and the zone from getCurrentTime.
		Calendar calendar = LocationClient.getCurrentTime();
		// mMonth is 1-based, Calendar months are 0-based
		calendar.set(mYear, mMonth - 1, mDate);
		return calendar;
	}

	/**
	 * Gives today and the 14 days after it, 15 entries in order. They are computed only on the
	 * first call.
	 */
	@NonNull public static ArrayList<OPDate> next15Days() {
		if (sNext15Days != null) {
			return sNext15Days;
		}

		sNext15Days = new ArrayList<>();
		Calendar calendar = LocationClient.getCurrentTime();
		
		for (int i=0; i < 15; i++) {
			sNext15Days.add(new OPDate(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR)));
			calendar.add(Calendar.DATE, 1);
		}
		return sNext15Days;
	}
	
	@NonNull public static ArrayList<OPDate> next2Days() {
		if (sNext2Days != null) {
			return sNext2Days;
		}

		sNext2Days = new ArrayList<>();
		Calendar calendar = LocationClient.getCurrentTime();
		
		for (int i=0; i < 2; i++) {
			sNext2Days.add(new OPDate(calendar.get(Calendar.DATE), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR)));
			calendar.add(Calendar.DATE, 1);
		}
		return sNext2Days;
	}

    /**
     * Reads the fields in the same order that writeToParcel writes them; changing one order
     * without the other mixes up day, month and year.
     */
    private OPDate(Parcel in){
        mDate = in.readInt();
        mMonth = in.readInt();
        mYear = in.readInt();
    }


	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mDate);
		out.writeInt(mMonth);
		out.writeInt(mYear);
	}

    @Override
    public int describeContents() {
        return 0;
    }


	/**
	 * Pads month and day to two digits but not the year, so month 3, day 7 gives "<year>-03-07".
	 */
	public String toServerString() {
		String year = String.valueOf(mYear);
		String month = String.valueOf(mMonth);
		if (month.length() == 1) {
			month = "0" + month;
		}
		
		String day = String.valueOf(mDate);
		if (day.length() == 1) {
			day = "0" + day;
		}
		
		return year + "-" + month + "-" + day;
	}

}
