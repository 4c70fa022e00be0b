/*
 * Connects the location trigger interface to the shared trigger launcher base. It supplies only
 * the settings type, the device type and how settings are built from the configured launcher.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.scanning_plugin.api.use_cases.TriggerUseCase
import com.estimote.scanning_plugin.settings.EstimoteLocationScanSettings

/**
 * The internal constructor keeps creation inside this module. Because the use case is declared
 * `in`, it may accept any supertype of the location settings.
 */
class SimpleEstimoteLocationTriggerScanLauncher internal constructor(
    useCase: TriggerUseCase<in EstimoteLocationScanSettings>
): BluetoothBackgroundTriggerConfigurator.EstimoteLocationTriggerScanLauncher,
   BaseTriggerScanLauncher<EstimoteLocationScanSettings, EstimoteLocation, SimpleEstimoteLocationTriggerScanLauncher>(useCase) {

    /**
     * Built from the buildSettings function reference. The type argument naming this class lets
     * that function receive the concrete launcher.
     */
    override val buildSettings: (SimpleEstimoteLocationTriggerScanLauncher) -> EstimoteLocationScanSettings = ::buildSettings
}
