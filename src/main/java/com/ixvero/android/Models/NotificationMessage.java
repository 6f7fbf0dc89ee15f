/*
 * Notification record with integer codes for type and read status. A new instance starts unread
 * and stamped with the current time, and parseNotifyType turns a server type name into one of the
 * type codes.
 */
package com.ixvero.android.Models;

import java.util.Date;

public class NotificationMessage {
    // Notify type
    public static final int WELLCOME = 0;
    public static final int PROMOTION = 1;
    public static final int BOOKING = 2;
    public static final int CANCEL_BOOKING = 3;
    public static final int RATE_APP = 4;
    public static final int REMIND = 5;
    public static final int CHECKIN = 6;

    // Read status
    public static final int NOT_READ = 0;
    public static final int READ = 1;

    /**
     * These two strings equal the names of the receiverTime and readStatus fields.
     */
    public static final String f_RECIEVE_TIME = "receiverTime";
    public static final String f_READ_STATUS = "readStatus";

    public String logoUrl;
    public String restaurantName;
    public long bookingId;
    public String title;
    public String body;
    public String type;
    /**
     * -1 means no type code has been assigned, the same value parseNotifyType returns for unknown
     * names.
     */
    public int notifyType = -1;
    public int restaurantId = -1;
    public String countryCode;
    public int discount;
    public int promotionNum;
    public String searchText;
    public long receiverTime;
    public int readStatus;

    public NotificationMessage() {
        readStatus = NOT_READ;
        // Milliseconds since the epoch at construction.
        receiverTime = new Date().getTime();
    }

    /**
     * Exact, case-sensitive match on three names only: Remind maps to REMIND, NewRestaurant to
     * PROMOTION and CheckIn to CHECKIN. Any other name yields -1, and a null name throws
     * NullPointerException from the string switch.
     */
    public static int parseNotifyType(String typeName) {
        int ret = -1;

        switch (typeName) {
            case "Remind":
                ret = REMIND;
                break;
            case "NewRestaurant":
                ret = PROMOTION;
                break;
            case "CheckIn":
                ret = CHECKIN;
                break;
        }

        return ret;
    }
}
