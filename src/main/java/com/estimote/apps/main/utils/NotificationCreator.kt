package com.estimote.apps.main.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.estimote.apps.main.R

/**
 * Builds the proximity demo's notifications: the one shown while scanning runs in a foreground
 * service, and the one posted when a beacon's zone is entered. From API 26 on both go to the
 * demo's notification channel, which is created on first use.
 */
class NotificationCreator(private val context: Context) {

    companion object {
        private const val CHANNEL_ID = "proximity_demo_channel"
    }

    /**
     * The ongoing notification of the foreground scanning service.
     */
    fun create(): Notification {
        createNotificationChannel()
        return NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_beacon_demos)
                .setContentTitle(context.getString(R.string.proximity_demo_scanning_notification_title))
                .setContentText(context.getString(R.string.proximity_demo_scanning_notification_text))
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build()
    }

    /**
     * A notification with the given text, for a beacon zone just entered; it goes away when
     * tapped.
     */
    fun create(content: String): Notification {
        createNotificationChannel()
        return NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon_beacon_demos)
                .setContentTitle(context.getString(R.string.proximity_demo_zone_notification_title))
                .setContentText(content)
                .setStyle(NotificationCompat.BigTextStyle().bigText(content))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build()
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                val channel = NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.proximity_demo_notification_channel_name),
                        NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(channel)
            }
        }
    }
}
