/*
 * Sets up background triggering on Estimote Connectivity packets, where a PendingIntent fires
 * instead of callbacks. The settings carry both the power mode and the callback mode, so
 * withOnlyOnFirstPacket takes effect.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.scanning_plugin.api.use_cases.TriggerUseCase
import com.estimote.scanning_plugin.settings.ConnectivityScanSettings

class SimpleEstimoteConnectivityTriggerScanLauncher:
    BaseTriggerScanLauncher<ConnectivityScanSettings, EstimoteConnectivity, SimpleEstimoteConnectivityTriggerScanLauncher>,
    BluetoothBackgroundTriggerConfigurator.EstimoteConnectivityTriggerScanLauncher {

    /**
     * The constructor is internal, so launchers of this kind can only be created inside the
     * module.
     */
    internal constructor(
            useCase: TriggerUseCase<in ConnectivityScanSettings>): super(useCase)

    override val buildSettings: SimpleEstimoteConnectivityTriggerScanLauncher.() -> ConnectivityScanSettings =
        { ConnectivityScanSettings(powerMode, callbackMode) }
}
