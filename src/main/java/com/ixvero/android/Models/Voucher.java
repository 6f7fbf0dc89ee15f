/*
 * Holds a discount voucher tied to a restaurant, built from one of two JSON layouts chosen by a
 * type number, or from a Parcel. Expiry is parsed from and written as "yyyy-MM-dd HH:mm:ss" text.
 * Helpers turn it into a dd/MM/yyyy date, a whole-day countdown and a localized label for the next
 * week. toJSON writes the keys that the non-zero type constructor reads.
 */
package com.ixvero.android.Models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixvero.android.R;
import com.ixvero.android.activity.OffpeakApplication;

import io.fabric.sdk.android.InitializationException;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class Voucher implements Serializable {

    @NonNull
    public final String imageURL;
    @NonNull public final String thumbnailURL;
    @NotNull
    public final String finePrint;
    @NotNull public final String title;
    @NotNull public final Date expiryDate;
    /**
     * Only the non-zero type constructor reads this from JSON; otherwise it stays 0.
     */
    public int status;

    /**
     * Optional for type 0, where it stays null if "code" is absent; required for any other type.
     */
    @Nullable public String code;
    public final long id;
    public final long restaurantId;
    @NotNull
    public final String restaurantName;

    /**
     * Parcelable features
     */
    public int describeContents() {
        return 0;
    }

    // actual parceling of data
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(imageURL);
        out.writeString(thumbnailURL);
        out.writeString(finePrint);
        out.writeString(title);
        out.writeString(code);
        out.writeLong(restaurantId);
        out.writeString(restaurantName);
        out.writeLong(id);
        out.writeLong(expiryDate.getTime());
    }

    // create the parcelable adhering to the CREATOR pattern for the container class
    public static final Parcelable.Creator<Voucher> CREATOR = new Parcelable.Creator<Voucher>() {
        public Voucher createFromParcel(Parcel in) {
            return new Voucher(in);
        }

        public Voucher[] newArray(int size) {
            return new Voucher[size];
        }
    };

    /**
     * Reads in the same order that writeToParcel writes.
     */
    private Voucher(Parcel in) {
        imageURL = in.readString();
        thumbnailURL = in.readString();
        finePrint  = in.readString();
        title = in.readString();
        code = in.readString();
        restaurantId = in.readLong();
        restaurantName = in.readString();
        id = in.readLong();
        expiryDate = new Date(in.readLong());
    }

    public Voucher(JSONObject json, int type) throws InitializationException {
        // Type 0 is the restaurant coupon layout. It relies on "restaurant_id" and
        // "restaurant_name" having been injected by the caller.
        if (type == 0) {
            try {
                id = json.getLong("id");
                imageURL = json.getString("image");
                thumbnailURL = json.getString("image_thumbnail");
                title= json.getString("title");
                finePrint = json.getString("fine_print");
                String dateString = json.getString("expired_at");
                // Parsed in the device's default time zone. Text in any other shape throws a
                // ParseException, which becomes an InitializationException.
                expiryDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
                if (json.has("code")) {
                    code = json.getString("code");
                }
                restaurantId = json.getLong("restaurant_id");
                restaurantName = json.getString("restaurant_name");
            } catch (Exception e) {
                e.printStackTrace();
                throw new InitializationException(e.getMessage());
            }
        } else {
            // Any non-zero type takes the stored-voucher layout: "code" and "status" are both
            // required here.
            try {
                id = json.getLong("id");
                restaurantId = json.getLong("restaurant_id");
                code = json.getString("code");
                status = json.getInt("status");
                title = json.getString("title");
                finePrint = json.getString("fine_print");
                thumbnailURL = json.getString("image_thumbnail");
                imageURL = json.getString("image");
                restaurantName = json.getString("restaurant_name");
                String dateString = json.getString("expired_at");
                expiryDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString);
            } catch (Exception e) {
                e.printStackTrace();
                throw new InitializationException(e.getMessage());
            }
        }
    }

    public String getExpiryDateString() {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
        return dateFormatter.format(expiryDate);
    }

    public String getDaysToExpiryDateString() {
        Integer days = getDaysToExpiryDate();

        String daysToExpiry = OffpeakApplication.getContext().getString(R.string.title_display_voucher_days_to_expiry);

        // A negative count is the expired marker returned by getDaysToExpiryDate.
        if (days < 0) {
            return OffpeakApplication.getContext().getString(R.string.title_display_voucher_expired);
        }

        switch (days) {
            case 0:
                return OffpeakApplication.getContext().getString(R.string.title_display_voucher_expires_today);
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // For 1 to 7 days, the count is formatted into the localized countdown text.
                return String.format(daysToExpiry, days);
        }

        // More than seven days away shows no label at all.
        return "";
    }

    public Integer getDaysToExpiryDate() {
        Date today = new Date();

        if (today.before(expiryDate)) {
            long diff = expiryDate.getTime() - today.getTime();
            // Whole days, rounded down: 36 hours left gives 1, and 23 hours left gives 0, which
            // shows as "expires today".
            return ((int) TimeUnit.MILLISECONDS.toDays(diff));
        } else {
            // Returns -1 once the current time is at or past the expiry instant.
            return -1;
        }

    }

    public Date getDateForExpiry() {
        return expiryDate;
    }

    /**
     * Uses the same key names and date pattern as the non-zero type constructor, so the result can
     * be parsed with any non-zero type.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("restaurant_id", restaurantId);
            json.put("code",code);
            json.put("status", status);
            json.put("title",title);
            json.put("fine_print",finePrint);
            json.put("image_thumbnail",thumbnailURL);
            json.put("image",imageURL);
            json.put("restaurant_name", restaurantName);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String expiryDateString = dateFormatter.format(expiryDate);
            json.put("expired_at",expiryDateString);
        } catch (JSONException e) {
            // If a put fails, the error is only printed and the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return json;
    }
}
