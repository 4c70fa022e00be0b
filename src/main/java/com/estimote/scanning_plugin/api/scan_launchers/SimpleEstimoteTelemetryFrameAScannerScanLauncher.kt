/*
 * Adapts the telemetry frame A scanner interface onto the shared scanner launcher base. The frame
 * B and full telemetry launchers use the same telemetry settings type, so only the result type
 * sets this one apart.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameA
import com.estimote.scanning_plugin.api.use_cases.ScanUseCase
import com.estimote.scanning_plugin.settings.EstimoteTelemetryScanSettings

/**
 * Here the use case must emit frame A results, or a subtype of them, while accepting telemetry
 * settings or a supertype.
 */
class SimpleEstimoteTelemetryFrameAScannerScanLauncher(
    useCase: ScanUseCase<in EstimoteTelemetryScanSettings, out EstimoteTelemetryFrameA>
): BluetoothScanner.EstimoteTelemetryFrameAScannerScanLauncher,
    BaseScannerScanLauncher<EstimoteTelemetryScanSettings, EstimoteTelemetryFrameA, SimpleEstimoteTelemetryFrameAScannerScanLauncher>(useCase) {

    /**
     * Receives this launcher as its own class and returns the shared telemetry settings type.
     */
    override val buildSettings: (SimpleEstimoteTelemetryFrameAScannerScanLauncher) -> EstimoteTelemetryScanSettings = ::buildSettings
}
