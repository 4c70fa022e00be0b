/*
 * Launches scans for EstimoteUwb packets by handing a ScanUseCase to the shared base launcher and
 * supplying buildSettings, which turns this launcher's options into UwbScanSettings.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteUwb
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import com.estimote.scanning_sdk.settings.UwbScanSettings

class SimpleEstimoteUwbScannerScanLauncher(useCase: ScanUseCase<in UwbScanSettings, out EstimoteUwb>)
    : BaseScannerScanLauncher<UwbScanSettings, EstimoteUwb, SimpleEstimoteUwbScannerScanLauncher>(useCase),
    BluetoothScanner.EstimoteUwbScannerScanLauncher {

    /**
     * Runs with this launcher as receiver, so powerMode is read on each call, while the callback
     * mode is always ALL_MATCH.
     */
    override val buildSettings: SimpleEstimoteUwbScannerScanLauncher.() -> UwbScanSettings = {
        UwbScanSettings(
            powerMode,
            EstimoteScanSettings.ScanCallbackMode.ALL_MATCH
        )
    }

}
