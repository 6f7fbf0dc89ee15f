/*
 * Receives a broadcast with notification details, stores it as a feed item and posts a system
 * notification that opens FirstActivity. The extras are read with the companion keys. A
 * destination id, when present, goes to the activity and into the feed item, and for types 5 and 6
 * it also becomes the notification id. That id is the PendingIntent request code and, with the
 * type as tag, the notify key, so notifications that share both values replace each other.
 */
package com.ixvero.android.MPView

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat

import com.ixvero.android.Models.FeedItem
import com.ixvero.android.Models.Service.OffpeakMessagingService
import com.ixvero.android.R
import com.ixvero.android.activity.FirstActivity
import com.ixvero.android.activity.OffpeakApplication
import com.ixvero.android.controller.FeedController

import java.util.Date

class NotificationPublisher : BroadcastReceiver() {

    companion object {

        const val NOTIFICATION_TITLE = "NOTIFICATION_TITLE"
        const val NOTIFICATION_ID = "NOTIFICATION_ID"
        const val NOTIFICATION_MESSAGE = "NOTIFICATION_MESSAGE"
        const val NOTIFICATION_TYPE = "NOTIFICATION_TYPE"
        const val NOTIFICATION_IMAGE_URL = "NOTIFICATION_IMAGE_URL"
    }

    override fun onReceive(context: Context, intent: Intent) {

        val title = intent.getStringExtra(NOTIFICATION_TITLE)
        val message = intent.getStringExtra(NOTIFICATION_MESSAGE)
        // This defaults to 0 when the extra is missing, so such broadcasts get the tag "0".
        val type = intent.getIntExtra(NOTIFICATION_TYPE, 0)
        val imageUrl = intent.getStringExtra(NOTIFICATION_IMAGE_URL)

        val notificationId = "$type"

        var lIntent: Intent? = Intent(OffpeakApplication.getContext(), FirstActivity::class.java)
        // NEW_TASK is needed to start an activity from a receiver context, and CLEAR_TASK removes
        // the existing task so FirstActivity becomes its root.
        lIntent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        lIntent.putExtra("type", type)

        // The id stays 0 unless a destination id is present and the type is 5 or 6.
        var id = 0
        if (intent.hasExtra(NOTIFICATION_ID)) {
            val destinationId: String = intent.getStringExtra(NOTIFICATION_ID)
            lIntent.putExtra("destinationId", destinationId)
            val feedType = FeedItem.Type.getTypeByInt(type)

            FeedController.addFeedItem(FeedItem(title, message, feedType, Date(), imageUrl, destinationId, true))

            // For these types the destination id also identifies the notification
            when (type) {
                5 -> {
                    // This throws NumberFormatException if the destination id is not a decimal
                    // integer.
                    id = Integer.parseInt(destinationId)
                }
                6 -> {
                    id = destinationId.hashCode()
                }
            }

        } else {
            val feedType = FeedItem.Type.getTypeByInt(type)
            FeedController.addFeedItem(FeedItem(title, message, feedType, Date()))
        }

        // Because of FLAG_UPDATE_CURRENT, an existing PendingIntent with the same request code
        // takes this intent's extras instead of a new one being created.
        val intentt = PendingIntent.getActivity(OffpeakApplication.getContext(), id, lIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val priority = NotificationCompat.PRIORITY_HIGH

        val icon = BitmapFactory.decodeResource(OffpeakApplication.getContext().getResources(),
                R.mipmap.ic_launcher)

        val x = NotificationCompat.Builder(OffpeakApplication.getContext(), OffpeakMessagingService.CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(priority)
                .setLargeIcon(icon)
                .setChannelId(OffpeakMessagingService.CHANNEL_ID)
                .setContentIntent(intentt)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)

        // Tag and id together identify the notification: two type-2 broadcasts without a
        // destination id both use tag "2" and id 0, so the second one replaces the first.
        NotificationManagerCompat.from(OffpeakApplication.getContext()).notify(notificationId, id, x.build())
    }
}
