/*
 * Handles incoming Firebase data messages. Each message with a title or message becomes a feed
 * item plus a system notification that opens FirstActivity. If the screen is off, it also wakes
 * the device briefly. onMessageReceived runs these steps in order: notification, optional wake
 * locks, then FeedController. A static unread count, loaded from KeyDatabase, is pushed to a
 * single static listener whenever read status is updated.
 */
package com.ixvero.android.Models.Service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixvero.android.Models.FeedItem;
import com.ixvero.android.Models.NotificationMessage;
import com.ixvero.android.R;
import com.ixvero.android.activity.FirstActivity;
import com.ixvero.android.controller.FeedController;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class OffpeakMessagingService extends FirebaseMessagingService {

    /**
     * Cached unread count; getUnRead also treats zero as not yet loaded.
     */
    public static int unReadMessage = 0;
    public interface NewMessageListener {
        void newNotify(NotificationMessage message, int status);
        void readCountChange(int status);
    }
    /**
     * Only one listener at a time; it is null when nothing is registered, and updateReadStatus
     * then only updates the count.
     */
    public static NewMessageListener listener;
    /**
     * On Android 8 and later the notification is posted to the channel with this id.
     */
    public static String CHANNEL_ID = "General Channel ID";
    public static int restaurantID = -1;
    public static void updateReadStatus(Context context, ArrayList<NotificationMessage> messages) {
        // KeyDatabase stores the read state and returns the new unread count, which replaces the
        // cache before the listener hears of it.
        unReadMessage = KeyDatabase.updateReadStatus(context, messages);
        if (listener != null) {
            listener.readCountChange(unReadMessage);
        }
    }

    public static void getUnRead(Context context) {
        // Reloads only when the count is zero, so a true count of zero is read again on every
        // call.
        if (unReadMessage == 0) {
            unReadMessage = KeyDatabase.getUnreadUserNotification(context);
        }
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read; any notification payload in the message is not used here.
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String message = data.get("message");
        // A message with neither a title nor a message is dropped entirely: no notification and no
        // feed item.
        if (title != null || message != null) {
            FeedItem.Type type = FeedItem.Type.general;
            int typeId = 0;
            // Codes "0" to "8" map to a feed type and the same numeric typeId; a missing or
            // unlisted code keeps general and 0, e.g. "3" gives booking and 3 while "9" gives
            // general and 0.
            String typeString = data.get("type");
            String destinationId = data.get("destinationId");
            if (typeString != null) {
                if (typeString.equals("0")) {
                    type = FeedItem.Type.general;
                    typeId = 0;
                }
                else if (typeString.equals("1")) {
                    type = FeedItem.Type.userGeneral;
                    typeId = 1;
                }
                else if (typeString.equals("2")) {
                    type = FeedItem.Type.appUpdate;
                    typeId = 2;
                }
                else if (typeString.equals("3")) {
                    type = FeedItem.Type.booking;
                    typeId = 3;
                }
                else if (typeString.equals("4")) {
                    type = FeedItem.Type.voucher;
                    typeId = 4;
                }
                else if (typeString.equals("5")) {
                    type = FeedItem.Type.bookingReminder;
                    typeId = 5;
                }
                else if (typeString.equals("6")) {
                    type = FeedItem.Type.voucherReminder;
                    typeId = 6;
                }
                else if (typeString.equals("7")) {
                    type = FeedItem.Type.restaurant;
                    typeId = 7;
                }
                else if (typeString.equals("8")) {
                    type = FeedItem.Type.userRestaurant;
                    typeId = 8;
                }

            }
            FeedItem feedItem = new FeedItem(title, message, type, new Date());
            if (destinationId != null) {
                feedItem.setDestinationId(destinationId);
            }

            // typeId becomes the notification tag and selects how destinationId is turned into the
            // notification id.
            sendNotification(message,title,typeId, destinationId);
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // Without a PowerManager the method returns here, before the feed item is added.
            if(null==powerManager){
                return;
            }
            // isInteractive exists from API 20; older releases use isScreenOn.
            boolean isScreenOn = (Build.VERSION.SDK_INT >= 20 ? powerManager.isInteractive() : powerManager.isScreenOn());
            if (!isScreenOn) {
                // ACQUIRE_CAUSES_WAKEUP turns the screen on, and ON_AFTER_RELEASE keeps it lit a
                // little after release. The timed acquire releases both locks after 10 s, so no
                // explicit release is needed.
                PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MH24_SCREENLOCK");
                wl.acquire(10000);
                PowerManager.WakeLock wl_cpu = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MH24_SCREENLOCK");
                wl_cpu.acquire(10000);
            }

            // The feed item is added only after the notification and any wake-up have happened.
            FeedController.INSTANCE.addFeedItem(feedItem);
        }
    }

    private void sendNotification(String messageBody, String title, int state, String destId) {
        // The extras let FirstActivity know the message was opened from a notification and which
        // destination to show.
        Intent intent = new Intent(getApplicationContext(), FirstActivity.class);
        intent.putExtra("OnClick", "ok");
        intent.putExtra("title", title);
        intent.putExtra("message", messageBody);
        intent.putExtra("type", state);
        intent.putExtra("destinationId", destId);

        // A voucher's destinationId (types 4 and 6) is its code, so its hash is used, as the
        // reminders do; other destinations are numeric ids. The value serves as both the
        // request code and the notification id, so messages with the same destination share one
        // PendingIntent, and FLAG_UPDATE_CURRENT gives it the latest extras.
        int value = destId == null ? 0 : state == 4 || state == 6 ? destId.hashCode() : Integer.parseInt(destId);
        // If FirstActivity is already in the task, activities above it are cleared and it receives
        // this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, value /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // Priority affects only releases before Android 8; on later releases the channel's
        // importance decides.
        int importance = NotificationCompat.PRIORITY_HIGH;
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        // setAutoCancel removes the notification when it is tapped.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setChannelId(CHANNEL_ID)
                        .setLargeIcon(icon)
                        .setPriority(importance)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setSound(defaultSoundUri);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Tag and id together identify the notification, so a later message with the same type and
        // destination replaces the earlier one. For example, two type "3" messages for
        // destinationId "42" both use tag "3" and id 42, and every message without a destination
        // uses id 0 under its type's tag.
        notificationManager.notify(String.valueOf(state), value /* ID of notification */, notificationBuilder.build());
    }
}
