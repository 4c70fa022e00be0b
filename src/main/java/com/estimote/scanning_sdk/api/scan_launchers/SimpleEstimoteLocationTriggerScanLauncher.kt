/*
 * Sets up background triggers for location packets. BaseTriggerScanLauncher receives the
 * TriggerUseCase, and this class adds only how EstimoteLocationScanSettings is built from the
 * launcher's current state.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.scanning_sdk.api.use_cases.TriggerUseCase
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings

class SimpleEstimoteLocationTriggerScanLauncher(
    useCase: TriggerUseCase<EstimoteLocationScanSettings>
) : BaseTriggerScanLauncher<
        EstimoteLocationScanSettings, EstimoteLocation, SimpleEstimoteLocationTriggerScanLauncher
        >(useCase),
    BluetoothBackgroundTriggerConfigurator.EstimoteLocationTriggerScanLauncher {

    // The lambda runs with this launcher as receiver. Both powerMode and callbackMode therefore
    // reflect the values set on the launcher at the moment the settings are built.
    override val buildSettings: SimpleEstimoteLocationTriggerScanLauncher.() -> EstimoteLocationScanSettings =
        {
            EstimoteLocationScanSettings(
                scanPowerMode = powerMode,
                scanCallbackMode = callbackMode
            )
        }

}
