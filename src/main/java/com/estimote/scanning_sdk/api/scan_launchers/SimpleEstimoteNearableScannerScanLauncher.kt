/*
 * Launches nearable scans. The ScanUseCase goes to BaseScannerScanLauncher, and the class fulfils
 * BluetoothScanner.EstimoteNearablesScannerScanLauncher by supplying a NearableScanSettings
 * recipe.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteNearable
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import com.estimote.scanning_sdk.settings.NearableScanSettings

class SimpleEstimoteNearableScannerScanLauncher(
    useCase: ScanUseCase<NearableScanSettings, EstimoteNearable>
) : BaseScannerScanLauncher<
        NearableScanSettings, EstimoteNearable, SimpleEstimoteNearableScannerScanLauncher
        >(useCase),
    BluetoothScanner.EstimoteNearablesScannerScanLauncher {

    // The receiver is this launcher, so the power mode comes from its state at invocation time.
    // The callback mode stays at ALL_MATCH whatever the caller configured.
    override val buildSettings: SimpleEstimoteNearableScannerScanLauncher.() -> NearableScanSettings =
        {
            NearableScanSettings(
                scanPowerMode = powerMode,
                scanCallbackMode = EstimoteScanSettings.ScanCallbackMode.ALL_MATCH
            )
        }
}
