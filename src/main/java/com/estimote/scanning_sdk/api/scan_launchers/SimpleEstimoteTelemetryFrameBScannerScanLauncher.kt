/*
 * Launches scans for telemetry frame B. It shares EstimoteTelemetryScanSettings with the other
 * telemetry launchers, so the use case's EstimoteTelemetryFrameB type argument is what selects the
 * decoded frame.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameB
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import com.estimote.scanning_sdk.settings.EstimoteTelemetryScanSettings

class SimpleEstimoteTelemetryFrameBScannerScanLauncher(
    useCase: ScanUseCase<EstimoteTelemetryScanSettings, EstimoteTelemetryFrameB>
) : BaseScannerScanLauncher<
        EstimoteTelemetryScanSettings, EstimoteTelemetryFrameB,
        SimpleEstimoteTelemetryFrameBScannerScanLauncher
        >(useCase),
    BluetoothScanner.EstimoteTelemetryFrameBScannerScanLauncher {

    // powerMode comes from the receiving launcher at call time and the callback mode is fixed to
    // ALL_MATCH. Any change here should be matched in the other telemetry launchers to keep them
    // consistent.
    override val buildSettings: SimpleEstimoteTelemetryFrameBScannerScanLauncher.() -> EstimoteTelemetryScanSettings =
        {
            EstimoteTelemetryScanSettings(
                scanPowerMode = powerMode,
                scanCallbackMode = EstimoteScanSettings.ScanCallbackMode.ALL_MATCH
            )
        }
}
