/*
 * Launches scans for full telemetry. Its ScanUseCase yields EstimoteTelemetryFull while taking the
 * same EstimoteTelemetryScanSettings as the frame A and frame B launchers, and
 * BaseScannerScanLauncher does the rest.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import com.estimote.scanning_sdk.settings.EstimoteTelemetryScanSettings

class SimpleEstimoteTelemetryFullScannerScanLauncher(
    useCase: ScanUseCase<EstimoteTelemetryScanSettings, EstimoteTelemetryFull>
) : BaseScannerScanLauncher<
        EstimoteTelemetryScanSettings, EstimoteTelemetryFull,
        SimpleEstimoteTelemetryFullScannerScanLauncher
        >(useCase),
    BluetoothScanner.EstimoteTelemetryFullScannerScanLauncher {

    // Built with the launcher as receiver, so powerMode reflects the launcher's state when
    // settings are created. ALL_MATCH is forced here, as in every scanner launcher in this
    // package.
    override val buildSettings: SimpleEstimoteTelemetryFullScannerScanLauncher.() -> EstimoteTelemetryScanSettings =
        {
            EstimoteTelemetryScanSettings(
                scanPowerMode = powerMode,
                scanCallbackMode = EstimoteScanSettings.ScanCallbackMode.ALL_MATCH
            )
        }
}
