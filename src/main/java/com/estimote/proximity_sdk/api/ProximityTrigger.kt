package com.estimote.proximity_sdk.api

import android.support.annotation.Keep

/**
 * Fires its action (a notification or a PendingIntent) when a location beacon comes near, also
 * while the app is not running. Built by [ProximityTriggerBuilder].
 */
@Keep
interface ProximityTrigger {

    fun start(): Handler

    /**
     * Stops the scan behind the trigger.
     */
    @Keep
    interface Handler {
        fun stop()
    }
}
