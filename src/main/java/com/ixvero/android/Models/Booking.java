/*
 * Restaurant booking record parsed from a JSON object and written back by toJSON under the same
 * keys. The raw booking_at string is kept as read. setTimeTableBooking parses it into two Date
 * fields, which getDateEndBook, getTimeEndBookByCountry and isExpired read, so those see null
 * until it has run. Calendar links are kept in the shared static list
 * ServiceHost.allCalendarBooking and saved through KeyDatabase, matched to this booking by
 * mBookingId.
 */
package com.ixvero.android.Models;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ixvero.android.MPView.Language;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.Service.BookCalendar;
import com.ixvero.android.Models.Service.JSONConvertible;
import com.ixvero.android.Models.Service.JSONMapper;
import com.ixvero.android.Models.Service.KeyDatabase;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Service.TimeService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Booking extends JSONConvertible {
    @JSONMapper(jsonName = "userId")
    private long mUserId;
    @JSONMapper(jsonName = "countryCode")
    private String mCountryCode;
    @JSONMapper(jsonName = "bookingId")
    private long mBookingId;
    @JSONMapper(jsonName = "bookCode")
    private String mBookingCode;
    @JSONMapper(jsonName = "restaurantId")
    private int mRestaurantId;
    @JSONMapper(jsonName = "restaurantName")
    private String mRestaurantName;
    @JSONMapper(jsonName = "timetableId")
    private String mTimetableId;
    @JSONMapper(jsonName = "pax")
    private int mPax;
    @JSONMapper(jsonName = "phone")
    private String mPhone;
    @JSONMapper(jsonName = "discount")
    private double mDiscount;
    @JSONMapper(jsonName = "date")
    private String mDateString;
    @JSONMapper(jsonName = "mail")
    private String mEmail;
    @JSONMapper(jsonName = "name")
    private String mName;
    @JSONMapper(jsonName = "image")
    private String mImage;
    @JSONMapper(jsonName = "status")
    private int mStatus;

    /**
     * Pattern for dates written with dashes, on a 24-hour clock.
     */
    private static final String timeFormatYYY = "yyyy-MM-dd HH:mm:ss";
    /**
     * Pattern for dates written with slashes, on a 12-hour clock with an AM/PM marker.
     */
    private static final String timeFormatMM = "MM/dd/yyyy hh:mm:ss a";
    /**
     * Both Date fields are set only by setTimeTableBooking, and copy shares them with the new
     * instance instead of cloning them.
     */
    private Date mDiningTimeByCountry;
    private Date mDiningTimeByDevice;

    public Booking(long userID, int restID, int status, int pax, int timetableId, String bCode, String bName, String countryCode, String date) {
    }

    /**
     * Fields are read in order, and the first missing or mistyped key stops the rest, leaving them
     * at their defaults. The error is only printed, so a partly filled Booking is still built.
     */
    public Booking(@NonNull JSONObject obj) {
        try {
            mUserId = obj.getLong("user_id");
            mCountryCode = obj.getString("country_code");
            mBookingId = obj.getLong("id");
            mBookingCode = obj.getString("book_code");
            mRestaurantId = obj.getInt("restaurant_id");
            mRestaurantName = obj.getString("restaurant_name");
            mTimetableId = obj.getString("timetable_id");
            mPax = obj.getInt("pax");
            mPhone = obj.getString("phone");
            mDiscount = obj.getInt("discount");
            mDateString = obj.getString("booking_at");
            mEmail = obj.getString("email");
            mImage = obj.getString("image");
            mStatus = obj.getInt("status");
            mName = obj.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Booking() {
    }

    public int getStatus() {
        return mStatus;
    }

    public long getUserId() {
        return mUserId;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public long getBookingId() {
        return mBookingId;
    }

    public String getBookingCode() {
        return mBookingCode;
    }

    public String getRestaurantName() {
        return mRestaurantName;
    }

    public String getTimetableId() {
        return mTimetableId;
    }

    public int getPax() {
        return mPax;
    }

    /**
     * Truncates toward zero, so 15.9 becomes 15.
     */
    public int getDiscount() {
        return (int) mDiscount;
    }

    public String getDateString() {
        return mDateString;
    }

    /**
     * For a value shaped like A|B, only B is parsed; mDateString must be non-null, and some text
     * must follow the bar or the index 1 lookup fails.
     */
    public Date getDate() {
        String sDate = getDateString();
        if (sDate.contains("|")) {
            sDate = sDate.split("\\|")[1];
        }

        return ViewHelper.getDateInBooking(sDate, getCountryCode());
    }

    public String getName() {
        return mName;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getImage() {
        return mImage;
    }

    public int getRestaurantId() {
        return mRestaurantId;
    }

    /**
     * Builds weekday, day/month/year, hour:minute from the device-side time, or returns an empty
     * string before setTimeTableBooking has set that time.
     */
    public String getDateEndBook() {
        if (mDiningTimeByDevice == null) {
            return "";
        }

        // getDay runs from 0 for Sunday to 6 for Saturday and indexes both weekday tables;
        // language 0 picks the VN table and any other value picks the EN one.
        String vnDate = ViewHelper.VN_DATE_DATA[mDiningTimeByDevice.getDay()];
        String date = (Language.sCurrentLanguage != 0) ? ViewHelper.EN_DATE_DATA[mDiningTimeByDevice.getDay()] : vnDate;

        int numberDate = mDiningTimeByDevice.getDate();
        // Date months start at zero and its years count from 1900, hence the offsets.
        int month = mDiningTimeByDevice.getMonth() + 1;
        int year = mDiningTimeByDevice.getYear() + 1900;

        String strNumDate = "" + mDiningTimeByDevice.getDate();
        // Day and month are padded to two digits, so the 5th of March prints as 05/03.
        strNumDate = (numberDate < 10) ? "0" + mDiningTimeByDevice.getDate() : strNumDate;
        String strMonth = "" + month;
        strMonth = (month < 10) ? "0" + month : strMonth;

        String strYear = "" + year;

        String hour = ViewHelper.getNumberStr(mDiningTimeByDevice.getHours());
        String minute = ViewHelper.getNumberStr(mDiningTimeByDevice.getMinutes());

        String dateEndBook = date + ", ";
        dateEndBook += strNumDate + "/" + strMonth + "/" + strYear + ", " + hour + ":" + minute;

        return dateEndBook;
    }

    public Date getTimeEndBookByCountry() {
        return mDiningTimeByCountry;
    }

    private Date getDiningTimeByDevice() {
        return mDiningTimeByDevice;
    }

    /**
     * Must run before the date getters and isExpired. Empty text leaves both dates unchanged.
     * Otherwise the part after a bar is parsed with the slash pattern if it has a slash, or with
     * the dash pattern if the whole string has a dash. With neither separator, nothing changes.
     */
    public void setTimeTableBooking() {
        if (ViewHelper.isEmpty(mDateString))
            return;

        String sDate = mDateString;
        if (mDateString.contains("|")) {
            sDate = mDateString.split("\\|")[1];
        }

        if (sDate.contains("/")) // MM/dd/yyyy hh:mm:ss a
        {
            // The same text is parsed twice, with false for the country field and true for the
            // device field.
            mDiningTimeByCountry = ViewHelper.formatDate(sDate, Booking.timeFormatMM, false);
            mDiningTimeByDevice = ViewHelper.formatDate(sDate, Booking.timeFormatMM, true);
        } else if (mDateString.contains("-")) // yyyy-MM-dd HH:mm:ss
        {
            mDiningTimeByCountry = ViewHelper.formatDate(sDate, Booking.timeFormatYYY, false);
            mDiningTimeByDevice = ViewHelper.formatDate(sDate, Booking.timeFormatYYY, true);
        }
    }

    /**
     * Links this booking to the given calendar event, both in the shared list and through
     * KeyDatabase; calling it twice adds a second entry, since nothing checks for duplicates.
     */
    public void enableAddedCalendar(Context context, long eventID) {
        BookCalendar bookCalendar = new BookCalendar();
        bookCalendar.bookingID = mBookingId;
        bookCalendar.calendarEventID = eventID;

        // Whichever method first finds the shared list null creates it.
        if (ServiceHost.allCalendarBooking == null) {
            ServiceHost.allCalendarBooking = new ArrayList<>();
        }

        ServiceHost.allCalendarBooking.add(bookCalendar);
        KeyDatabase.saveBookCalendar(context, bookCalendar);
    }

    /**
     * Looks up the first event id stored for this booking and, if one is found, deletes that entry
     * from KeyDatabase by its event id; -1 marks no match, so nothing is deleted.
     */
    public void disableAddedCalendar(Context context) {
        long eventID = -1;
        if (ServiceHost.allCalendarBooking != null) {
            BookCalendar bookCalendar;
            for (int i = 0; i < ServiceHost.allCalendarBooking.size(); i++) {
                bookCalendar = ServiceHost.allCalendarBooking.get(i);
                if (bookCalendar.bookingID == mBookingId) {
                    eventID = bookCalendar.calendarEventID;
                    break;
                }
            }
        } else {
            ServiceHost.allCalendarBooking = new ArrayList<>();
        }

        if (eventID != -1) {
            KeyDatabase.deleteBookCalendarByCalendarEventID(context, eventID);
        }
    }

    /**
     * Returns the first linked event id, or -1 when there is none; as a side effect, a null shared
     * list is replaced by an empty one.
     */
    public long getEventCalendarID() {
        if (ServiceHost.allCalendarBooking != null) {
            for (int i = 0; i < ServiceHost.allCalendarBooking.size(); i++) {
                BookCalendar bookCalendar = ServiceHost.allCalendarBooking.get(i);
                if (bookCalendar.bookingID == mBookingId) {
                    return (bookCalendar.calendarEventID);
                }
            }
        } else {
            ServiceHost.allCalendarBooking = new ArrayList<>();
        }

        return -1;
    }

    /**
     * Copies field by field; strings and the two Date objects are shared with the original, so
     * changing a Date through one instance affects both.
     */
    public Booking copy() {
        Booking ret = new Booking();
        ret.mBookingId = mBookingId;
        ret.mUserId = mUserId;
        ret.mName = mName;
        ret.mEmail = mEmail;
        ret.mPhone = mPhone;
        ret.mBookingCode = mBookingCode;
        ret.mRestaurantId = mRestaurantId;
        ret.mDateString = mDateString;
        ret.mTimetableId = mTimetableId;
        ret.mPax = mPax;
        ret.mDiscount = mDiscount;
        ret.mRestaurantName = mRestaurantName;
        ret.mImage = mImage;
        ret.mDiningTimeByCountry = mDiningTimeByCountry;
        ret.mDiningTimeByDevice = mDiningTimeByDevice;
        ret.mCountryCode = mCountryCode;
        ret.mStatus = mStatus;

        return ret;
    }

    /**
     * True when the device-side dining time is unset or not strictly later than now; a time equal
     * to the current millisecond counts as expired.
     */
    public boolean isExpired() {
        Date dtby = getDiningTimeByDevice();
        if (null == dtby) {
            return true;
        }
        Calendar availableTime = Calendar.getInstance();
        availableTime.setTimeZone(TimeService.getTimeZoneByCountryCode());

        Calendar comparedTime = Calendar.getInstance();
        comparedTime.setTimeInMillis(dtby.getTime());

        return !(comparedTime.getTimeInMillis() > availableTime.getTimeInMillis());
    }

    /**
     * Writes the same keys the JSON constructor reads, so the output can be parsed back into a
     * Booking; discount goes out as a double, and a put error is printed and the partly filled
     * object returned.
     */
    public JSONObject toJSON() {
        JSONObject ret = new JSONObject();

        try {
            ret.put("user_id", mUserId);
            ret.put("country_code", mCountryCode);
            ret.put("id", mBookingId);
            ret.put("book_code", mBookingCode);
            ret.put("restaurant_id", mRestaurantId);
            ret.put("restaurant_name", mRestaurantName);
            ret.put("timetable_id", mTimetableId);
            ret.put("pax", mPax);
            ret.put("phone", mPhone);
            ret.put("discount", mDiscount);
            ret.put("booking_at", mDateString);
            ret.put("email", mEmail);
            ret.put("image", mImage);
            ret.put("status", mStatus);
            ret.put("name", mName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
