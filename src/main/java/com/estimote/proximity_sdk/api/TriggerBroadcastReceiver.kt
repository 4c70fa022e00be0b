/*
 * Carries a Notification, with its id and tag, inside an Intent and posts it when that Intent
 * comes back to this receiver. createIntent packs the three extras under the companion's keys and
 * sets ACTION. onReceive passes the Intent to postNotification, which reads the extras back with
 * the extract helpers and calls NotificationManager.notify. Nothing is posted when the context or
 * the notification extra is missing.
 */
package com.estimote.proximity_sdk.api

import android.app.Notification
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.annotation.Keep

/**
 * Receiver of proximity trigger intents. Extracts the notification from the provided intent
 * and pushes it into the Notification Bar.
 */
@Keep
class TriggerBroadcastReceiver : BroadcastReceiver() {

    @Keep
    companion object {
        val ACTION = "com.estimote.proximity_trigger"
        val NOTIFICATION_INTENT_KEY = "NOTIFICATION"
        val NOTIFICATION_ID_KEY = "NOTIFICATION_ID"
        val NOTIFICATION_TAG_KEY = "NOTIFICATION_TAG"
        val DEFAULT_NOTIFICATION_ID = 13412412

        /**
         * Creates [Intent] with provided [Notification] inside.
         */
        fun createIntent(
                context: Context,
                notification: Notification,
                notificationId: Int,
                notificationTag: String): Intent {
            val notificationIntent =
                    Intent(context, TriggerBroadcastReceiver::class.java)
            notificationIntent.putExtra(NOTIFICATION_INTENT_KEY, notification)
            notificationIntent.putExtra(NOTIFICATION_ID_KEY, notificationId)
            notificationIntent.putExtra(NOTIFICATION_TAG_KEY, notificationTag)
            notificationIntent.action = ACTION
            return notificationIntent
        }

        private fun extractNotification(intent: Intent?) =
                intent?.extras?.getParcelable<Notification>(NOTIFICATION_INTENT_KEY)

        /**
         * Bundle.getInt gives 0 for an absent key, so DEFAULT_NOTIFICATION_ID is used only when
         * the intent or its extras are null; an intent whose extras lack the id key is posted with
         * id 0.
         */
        private fun extractNotificationId(intent: Intent?) =
                intent?.extras?.getInt(NOTIFICATION_ID_KEY) ?: DEFAULT_NOTIFICATION_ID

        /**
         * A missing tag yields null, and notify then posts the notification under the id alone.
         */
        private fun extractNotificationTag(intent: Intent?) =
                intent?.extras?.getString(NOTIFICATION_TAG_KEY)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Without a context the NotificationManager cannot be reached, so the broadcast is
        // dropped.
        if (context != null) {
            postNotification(context, intent)
        }
    }

    /**
     * Pushes notification into Notification bar.
     */
    private fun postNotification(context: Context, intent: Intent?) {
        val notification = extractNotification(intent)
        if (notification != null) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.notify(
                    extractNotificationTag(intent),
                    extractNotificationId(intent),
                    notification
            )
        }
    }

}
