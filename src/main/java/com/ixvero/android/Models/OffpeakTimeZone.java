/*
 * Holds a time zone description with offsets, status and zone id and name.
 */
package com.ixvero.android.Models;

public class OffpeakTimeZone {
    public int dstOffset;
    public int rawOffset;
    public String status;
    public String timeZoneId;
    public String timeZoneName;

    public int getRawOffset(){
        // Scales the stored raw offset by 1000, turning seconds into milliseconds, so 3600 becomes
        // 3600000.
        return rawOffset * 1000;
    }
}
