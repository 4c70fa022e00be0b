/*
 * Launches scans for telemetry frame A. It uses EstimoteTelemetryScanSettings, the same settings
 * type as the frame B and full telemetry launchers, so only the EstimoteTelemetryFrameA result
 * type sets it apart.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameA
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import com.estimote.scanning_sdk.settings.EstimoteTelemetryScanSettings

class SimpleEstimoteTelemetryFrameAScannerScanLauncher(
    useCase: ScanUseCase<EstimoteTelemetryScanSettings, EstimoteTelemetryFrameA>
) : BaseScannerScanLauncher<
        EstimoteTelemetryScanSettings, EstimoteTelemetryFrameA,
        SimpleEstimoteTelemetryFrameAScannerScanLauncher
        >(useCase),
    BluetoothScanner.EstimoteTelemetryFrameAScannerScanLauncher {

    // Reads powerMode from the launcher when invoked and pins the callback mode to ALL_MATCH. The
    // settings it builds are identical to those of the frame B and full telemetry launchers.
    override val buildSettings: SimpleEstimoteTelemetryFrameAScannerScanLauncher.() -> EstimoteTelemetryScanSettings =
        {
            EstimoteTelemetryScanSettings(
                scanPowerMode = powerMode,
                scanCallbackMode = EstimoteScanSettings.ScanCallbackMode.ALL_MATCH
            )
        }
}
