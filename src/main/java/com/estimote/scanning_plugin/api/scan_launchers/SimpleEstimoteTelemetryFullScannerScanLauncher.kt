/*
 * Adapts the full telemetry scanner interface onto the shared scanner launcher base. It reuses the
 * telemetry settings type of the frame A and B launchers but reports full telemetry results.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import com.estimote.scanning_plugin.api.use_cases.ScanUseCase
import com.estimote.scanning_plugin.settings.EstimoteTelemetryScanSettings

/**
 * The use case's `out` result type is the full telemetry type. Its `in` settings type is the same
 * one the frame launchers use.
 */
class SimpleEstimoteTelemetryFullScannerScanLauncher(
    useCase: ScanUseCase<in EstimoteTelemetryScanSettings, out EstimoteTelemetryFull>
): BluetoothScanner.EstimoteTelemetryFullScannerScanLauncher,
    BaseScannerScanLauncher<EstimoteTelemetryScanSettings, EstimoteTelemetryFull, SimpleEstimoteTelemetryFullScannerScanLauncher>(useCase) {

    /**
     * Builds the shared telemetry settings from this launcher, typed as its own class.
     */
    override val buildSettings: (SimpleEstimoteTelemetryFullScannerScanLauncher) -> EstimoteTelemetryScanSettings = ::buildSettings
}
