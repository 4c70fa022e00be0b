/*
 * Starts a low-power Bluetooth scan trigger that fires a broadcast PendingIntent, addressed to
 * TriggerBroadcastReceiver and carrying the given notification, id and tag, only on the first
 * location packet it detects. start builds the PendingIntent, passes it to the scanner's trigger
 * configurator, and wraps the returned ScanHandler so that the handler's stop stops that scan.
 */
package com.estimote.proximity_sdk.internals.trigger

import android.annotation.TargetApi
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import com.estimote.internal_plugins_api.scanning.ScanHandler
import com.estimote.proximity_sdk.api.ProximityTrigger
import com.estimote.proximity_sdk.api.TriggerBroadcastReceiver
import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory

@TargetApi(25)
class NotificationProximityTrigger(
        private val context: Context,
        private val notification: Notification,
        private val notificationId: Int,
        private val notificationTag: String,
        private val pendingIntentFlag: Int) : ProximityTrigger {

    /**
     * PendingIntent.getBroadcast matches on request code plus intent, so every start reuses one
     * registration rather than adding another.
     */
    private val REQUEST_CODE = 6473893

    override fun start(): ProximityTrigger.Handler {
        val handler = EstimoteBluetoothScannerFactory(context)
                .getTriggerConfigurator().onEstimoteLocationDetected().withLowPowerMode()
                .trigger(buildPendingIntent())
                .withOnlyOnFirstPacket()
                .start()

       return wrapIntoHandler(handler)
    }

    private fun wrapIntoHandler(handler: ScanHandler): ProximityTrigger.Handler =
            object : ProximityTrigger.Handler { override fun stop() { handler.stop() } }


    /**
     * pendingIntentFlag decides what happens when a matching PendingIntent already exists, e.g.
     * FLAG_UPDATE_CURRENT replaces its extras with this notification.
     */
    private fun buildPendingIntent(): PendingIntent =
            PendingIntent.getBroadcast(context, REQUEST_CODE, TriggerBroadcastReceiver.createIntent(context, notification, notificationId, notificationTag), pendingIntentFlag)
}
