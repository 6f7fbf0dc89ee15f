package com.ixvero.android.Models.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Wrapper over LocalBroadcastManager that keeps broadcasts inside the app process. Each
 * NotificationType's name is used as the intent action.
 */
public class NotificationCenterObserver {

    public enum NotificationType{
        updateBookingsAndVouchersCount,
        feedsShouldRefresh,
        refreshAfterLogOut,
        userLogIn,
        voucherListRefresh,
        favouriteRestaurantListRefresh,
        bookingListRefresh,
        bookingDialogViewBookings,
        viewVouchers,
        internetRefresh,
        checkHalalPreferenceLayout
    }

    /* Add observer to it */

    public static void addObserver(Context context,NotificationType givenType,BroadcastReceiver givenReceiver){
        // The action is the enum constant's name, so renaming a constant changes which receivers
        // match.
        LocalBroadcastManager.getInstance(context).registerReceiver(givenReceiver,new IntentFilter(givenType.name()));
    }

    /* to remove observer to it */
    public static void removeObserver(Context context,BroadcastReceiver givenReceiver){
        // Unregisters the receiver from every type it was added for.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(givenReceiver);
    }

    /* to post notification to it */
    public static void postNotification(Context context,NotificationType givenType, HashMap<String,String> data){
        // Extras are strings only; null data sends the broadcast with no extras.
        Intent intent = new Intent(givenType.name());
        // here you you can put any data in key-value pair that can be fetched in your receiver class.
        if (data != null) {
            for(Map.Entry<String,String> item : data.entrySet()) {
                intent.putExtra(item.getKey(), item.getValue());
            }
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


}
