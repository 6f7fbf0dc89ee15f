/*
 * Gates actions behind Android runtime permissions. Each check method runs the given Runnable at
 * once and returns true when the device is below API 23 or the permission is already granted.
 * Otherwise it starts a system permission request, returns false and leaves the Runnable in one
 * shared static field, which response runs when called with true. Because that field is shared, a
 * later check replaces any earlier pending callback. checkGPS and hasLocationPermission only
 * report state and never store a callback.
 */
package com.ixvero.android.Models.Service;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.OffpeakApplication;

public class Permission {
    /**
     * Request code that checkReadExternalStorage passes to requestPermissions, so the answer to
     * that request can be told apart from others.
     */
    public static final int READ_EXTERNAL_STORAGE = 0;
    public static final int READ_PHONE_STATE = 1;

    public Permission() {}

    /**
     * Holds the callback from the latest check on API 23 and above, whether or not a request was
     * made; response reads it.
     */
    private static Runnable sCallback = null;

    public static boolean checkReadPhoneState(Runnable callback, Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.run();
            return true;
        }
        // Stored before the check so that a grant reported later through response can still run
        // it.
        sCallback = callback;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    requestCode);
            return false;
        }
        callback.run();
        return true;
    }

    public static boolean checkPhoneCall(Runnable callback, Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.run();
            return true;
        }
        sCallback = callback;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.CALL_PHONE},
                    MainActivity.CALL_PHONE);
            return false;
        }
        callback.run();
        return true;
    }

    public static boolean checkReadExternalStorage(Runnable callback, Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.run();
            return true;
        }
        sCallback = callback;
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            callback.run();
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},Permission.READ_EXTERNAL_STORAGE);
        return false;
    }

    /**
     * Unlike the other checks this one never calls requestPermissions: when the permission is
     * missing it returns false and leaves the callback stored.
     */
    public static boolean checkWriteExternalStorage(Runnable callback, Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.run();
            return true;
        }
        sCallback = callback;
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            callback.run();
            return true;
        }
        return false;
    }

    public static boolean checkCameraAndGallery(Runnable callback, Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.run();
            return true;
        }
        sCallback = callback;
        // Only CAMERA decides the branch. When camera is missing, storage is requested with it,
        // but when camera is granted the callback runs whatever the storage permission is.
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE},requestCode);
            return false;
        }
        callback.run();
        return true;
    }

    public static boolean checkReadCalendar(Runnable callback, Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.run();
            return true;
        }
        sCallback = callback;
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CALENDAR}, requestCode);
            return false;
        }
        callback.run();
        return true;
    }

    public static boolean checkWriteCalendar(Runnable callback, Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.run();
            return true;
        }
        sCallback = callback;
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR}, requestCode);
            return false;
        }
        callback.run();
        return true;
    }

    /**
     * Takes no callback and leaves sCallback alone; false means location was missing and a request
     * has just been started.
     */
    public static boolean checkGPS(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // sdk < 23 ? pass : check
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionCheck != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Uses the application context so it works without an activity, and it never prompts.
     */
    public static boolean hasLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // sdk < 23 ? pass : check
        int permissionCheck = ContextCompat.checkSelfPermission(OffpeakApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    /**
     * A false result leaves the stored callback unrun, and a true result runs it without clearing
     * the field.
     */
    public static void response(boolean result) {
        // No callback has been set yet
        if (sCallback == null)
            return;

        if (result)
            sCallback.run();
    }
}
