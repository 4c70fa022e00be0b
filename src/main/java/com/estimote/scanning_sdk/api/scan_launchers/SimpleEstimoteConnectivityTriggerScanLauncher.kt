/*
 * Configures background triggers for connectivity packets. It passes a TriggerUseCase to
 * BaseTriggerScanLauncher and supplies the recipe that maps the launcher's power and callback
 * modes into ConnectivityScanSettings.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.scanning_sdk.api.use_cases.TriggerUseCase
import com.estimote.scanning_sdk.settings.ConnectivityScanSettings

class SimpleEstimoteConnectivityTriggerScanLauncher(
    useCase: TriggerUseCase<ConnectivityScanSettings>
) : BaseTriggerScanLauncher<
        ConnectivityScanSettings, EstimoteConnectivity, SimpleEstimoteConnectivityTriggerScanLauncher
        >(useCase),
    BluetoothBackgroundTriggerConfigurator.EstimoteConnectivityTriggerScanLauncher {

    // The lambda reads both powerMode and callbackMode from the launcher when it is invoked.
    // Unlike the scanner launchers, it keeps whatever callback mode was chosen instead of forcing
    // ALL_MATCH.
    override val buildSettings: SimpleEstimoteConnectivityTriggerScanLauncher.() -> ConnectivityScanSettings =
        {
            ConnectivityScanSettings(
                scanPowerMode = powerMode,
                scanCallbackMode = callbackMode
            )
        }
}
