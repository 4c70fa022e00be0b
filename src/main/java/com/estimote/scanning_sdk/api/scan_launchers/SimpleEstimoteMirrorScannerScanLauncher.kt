/*
 * Launches mirror packet scans. The ScanUseCase goes to BaseScannerScanLauncher, which is
 * parameterised with MirrorScanSettings and EstimoteMirror so that only a matching use case is
 * accepted.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteMirror
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import com.estimote.scanning_sdk.settings.MirrorScanSettings

class SimpleEstimoteMirrorScannerScanLauncher(
    useCase: ScanUseCase<MirrorScanSettings, EstimoteMirror>
) : BaseScannerScanLauncher<
        MirrorScanSettings, EstimoteMirror, SimpleEstimoteMirrorScannerScanLauncher
        >(useCase),
    BluetoothScanner.EstimoteMirrorScannerScanLauncher {

    // powerMode is taken from the receiving launcher whenever this lambda is invoked. The
    // scanCallbackMode is always ALL_MATCH, and no setter on this class can change it.
    override val buildSettings: SimpleEstimoteMirrorScannerScanLauncher.() -> MirrorScanSettings =
        {
            MirrorScanSettings(
                scanPowerMode = powerMode,
                scanCallbackMode = EstimoteScanSettings.ScanCallbackMode.ALL_MATCH
            )
        }
}
