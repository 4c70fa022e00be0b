/*
 * Builds a scan launcher for connectivity packets. It passes the given ScanUseCase to
 * BaseScannerScanLauncher and adds only the recipe that turns the launcher's power mode into
 * ConnectivityScanSettings.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.ConnectivityScanSettings
import com.estimote.scanning_sdk.settings.EstimoteScanSettings

class SimpleEstimoteConnectivityScannerScanLauncher(
    useCase: ScanUseCase<ConnectivityScanSettings, EstimoteConnectivity>
) : BaseScannerScanLauncher<
        ConnectivityScanSettings, EstimoteConnectivity, SimpleEstimoteConnectivityScannerScanLauncher
        >(useCase),
    BluetoothScanner.EstimoteConnectivityScannerScanLauncher {

    // Because this lambda takes the launcher as its receiver, powerMode is read from the launcher
    // each time the lambda is invoked, not when it is constructed. The callback mode is always
    // ALL_MATCH.
    override val buildSettings: SimpleEstimoteConnectivityScannerScanLauncher.() -> ConnectivityScanSettings =
        {
            ConnectivityScanSettings(
                scanPowerMode = powerMode,
                scanCallbackMode = EstimoteScanSettings.ScanCallbackMode.ALL_MATCH
            )
        }
}
