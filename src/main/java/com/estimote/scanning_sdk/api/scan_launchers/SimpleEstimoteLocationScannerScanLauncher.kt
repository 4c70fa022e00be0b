/*
 * Launches scans for location packets. It hands its ScanUseCase to BaseScannerScanLauncher, and
 * the two type arguments tie those settings to EstimoteLocation results.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings
import com.estimote.scanning_sdk.settings.EstimoteScanSettings

class SimpleEstimoteLocationScannerScanLauncher(
    useCase: ScanUseCase<EstimoteLocationScanSettings, EstimoteLocation>
) : BaseScannerScanLauncher<
        EstimoteLocationScanSettings, EstimoteLocation, SimpleEstimoteLocationScannerScanLauncher
        >(useCase),
    BluetoothScanner.EstimoteLocationScannerScanLauncher {

    // The lambda reads powerMode from the receiving launcher at call time, so later changes to the
    // power mode are used. The callback mode is fixed to ALL_MATCH, so callers cannot narrow it.
    override val buildSettings: SimpleEstimoteLocationScannerScanLauncher.() -> EstimoteLocationScanSettings =
        {
            EstimoteLocationScanSettings(
                scanPowerMode = powerMode,
                scanCallbackMode = EstimoteScanSettings.ScanCallbackMode.ALL_MATCH
            )
        }

}
