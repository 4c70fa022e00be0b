/*
 * Fires a PendingIntent the caller supplies, using the scanner's trigger configurator. start sets
 * up a low-power trigger on location packets that fires only on the first packet. It then wraps
 * the resulting ScanHandler, so stop on the returned handler stops that scan.
 */
package com.estimote.proximity_sdk.internals.trigger

import android.app.PendingIntent
import android.content.Context
import com.estimote.internal_plugins_api.scanning.ScanHandler
import com.estimote.proximity_sdk.api.ProximityTrigger
import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory

class PendingIntentProximityTrigger(
        private val applicationContext: Context,
        private val pendingIntent: PendingIntent
) : ProximityTrigger {

    override fun start(): ProximityTrigger.Handler {
        return wrapIntoHandler(
                EstimoteBluetoothScannerFactory(applicationContext).getTriggerConfigurator()
                        .onEstimoteLocationDetected()
                        .withLowPowerMode()
                        .trigger(pendingIntent)
                        .withOnlyOnFirstPacket()
                        .start()
        )
    }

    private fun wrapIntoHandler(scanHandler: ScanHandler) = object : ProximityTrigger.Handler {
        override fun stop() {
            scanHandler.stop()
        }
    }
}
