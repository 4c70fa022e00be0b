/*
 * Launches mesh packet scans. The ScanUseCase, passed as usecase, goes to BaseScannerScanLauncher,
 * and this class contributes only the settings recipe for EstimoteMesh results.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings
import com.estimote.scanning_sdk.settings.EstimoteScanSettings

class SimpleEstimoteMeshScannerScanLauncher(
    usecase: ScanUseCase<EstimoteMeshScanSettings, EstimoteMesh>
) : BaseScannerScanLauncher<
        EstimoteMeshScanSettings, EstimoteMesh, SimpleEstimoteMeshScannerScanLauncher
        >(usecase),
    BluetoothScanner.EstimoteMeshScannerScanLauncher {

    // This lambda is evaluated against the launcher, so it picks up the launcher's current
    // powerMode. The callback mode is hard-wired to ALL_MATCH in the same way as the other scanner
    // launchers.
    override val buildSettings: SimpleEstimoteMeshScannerScanLauncher.() -> EstimoteMeshScanSettings =
        {
            EstimoteMeshScanSettings(
                scanPowerMode = powerMode,
                scanCallbackMode = EstimoteScanSettings.ScanCallbackMode.ALL_MATCH
            )
        }

}
