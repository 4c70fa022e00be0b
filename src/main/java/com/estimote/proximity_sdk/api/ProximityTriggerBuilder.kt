package com.estimote.proximity_sdk.api

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.support.annotation.Keep

import com.estimote.proximity_sdk.internals.trigger.DummyProximityTrigger
import com.estimote.proximity_sdk.internals.trigger.NotificationProximityTrigger
import com.estimote.proximity_sdk.internals.trigger.PendingIntentProximityTrigger

/**
 * Builder for various [ProximityTrigger] types.
 */
@Keep
class ProximityTriggerBuilder internal constructor(private val applicationContext: Context) {

    /**
     * Initialize [ProximityTrigger] which will display provided [Notification] when dispatched
     * by Proximity Observer.
     * It's up to the developer to set all needed parameters of notifications such as
     * [Notification.getContentText], [Notification.getContentTitle], [Notification.getSmallIcon].
     * @return Builder for building [ProximityTrigger] which will display notification
     */
    @Keep
    fun displayNotificationWhenInProximity(notification: Notification): NotificationProximityTriggerBuilder {
        return NotificationProximityTriggerBuilder(applicationContext, notification)
    }

    /**
     * Initialize [ProximityTrigger] which will deliver provided [PendingIntent] when dispatched
     * by Proximity Observer. Below Android O a trigger doing nothing is returned.
     * @return [ProximityTrigger] triggering pending intent.
     */
    @Keep
    fun triggerPendingIntentWhenInProximity(pendingIntent: PendingIntent): ProximityTrigger =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                /**
                 * Below Android O the pending intent is dropped and the returned trigger does
                 * nothing, so callers get no error on older devices.
                 */
                PendingIntentProximityTrigger(applicationContext, pendingIntent)
            else DummyProximityTrigger()

    /**
     * Builder for [NotificationProximityTrigger].
     */
    @Keep
    class NotificationProximityTriggerBuilder internal constructor(private val applicationContext: Context,
            private val notification: Notification) {

        // These defaults are shared by every builder instance, so two notification triggers left
        // on defaults post under the same id and tag and replace each other.
        private val DEFAULT_NOTIFICATION_ID = 34411
        private val DEFAULT_NOTIFICATION_TAG = "TriggerServiceNotification"
        private var notificationId = DEFAULT_NOTIFICATION_ID
        private var notificationTag = DEFAULT_NOTIFICATION_TAG
        // FLAG_UPDATE_CURRENT makes a repeated trigger reuse one pending intent and refresh its
        // extras instead of creating a new one.
        private var pendingIntentFlag = PendingIntent.FLAG_UPDATE_CURRENT

        /**
         * Makes the trigger's pending intent one-shot, so the notification is triggered
         * only once instead of on every enter.
         *
         * @return Builder for building notification [ProximityTrigger]
         */
        fun triggerOnlyOnce(): NotificationProximityTriggerBuilder {
            // This replaces the default flag rather than combining with it, so a one-shot trigger
            // no longer carries FLAG_UPDATE_CURRENT.
            pendingIntentFlag = PendingIntent.FLAG_ONE_SHOT
            return this
        }

        /**
         * By default ProximityObserver is posting notification with id of [DEFAULT_NOTIFICATION_ID],
         * but if you have multiple ProximityZones declared or you have other notification in app's
         * code, it might clash with that declared here.
         *
         * @param notificationId - Id of notification posted by ProximityObserver.
         * @return Builder for building notification [ProximityTrigger]
         */
        fun withNotificationId(notificationId: Int): NotificationProximityTriggerBuilder {
            // Any Int is accepted, including values used by other notifications in the app; a
            // matching id and tag pair overwrites that notification.
            this.notificationId = notificationId
            return this
        }

        /**
         * By default ProximityObserver is posting notification with tag of [DEFAULT_NOTIFICATION_TAG].
         *
         * In order to allow multiple ProximityZones to function properly, there must be assigned
         * dedicated notification id and tag for each of it
         *
         * @return Builder for building notification [ProximityTrigger]
         */
        fun withNotificationTag(notificationTag: String): NotificationProximityTriggerBuilder {
            this.notificationTag = notificationTag
            return this
        }

        /**
         * Builds [NotificationProximityTrigger] which will be fed into ProximityObserver.
         */
        fun build(): ProximityTrigger {
            // Same version gate as the pending-intent trigger: below O every setting chosen on
            // this builder is discarded and a do-nothing trigger is returned.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationProximityTrigger(
                        applicationContext,
                        notification,
                        notificationId,
                        notificationTag,
                        pendingIntentFlag)
            } else {
                DummyProximityTrigger()
            }
        }

    }
}
