/*
 * Adapts the telemetry frame B scanner interface onto the shared scanner launcher base. It shares
 * the telemetry settings type with the frame A and full launchers and differs from them only in
 * the frame B result type.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameB
import com.estimote.scanning_plugin.api.use_cases.ScanUseCase
import com.estimote.scanning_plugin.settings.EstimoteTelemetryScanSettings

/**
 * The use case must emit frame B results, or a subtype of them, and may accept telemetry settings
 * or a supertype.
 */
class SimpleEstimoteTelemetryFrameBScannerScanLauncher(
    useCase: ScanUseCase<in EstimoteTelemetryScanSettings, out EstimoteTelemetryFrameB>
): BluetoothScanner.EstimoteTelemetryFrameBScannerScanLauncher,
    BaseScannerScanLauncher<EstimoteTelemetryScanSettings, EstimoteTelemetryFrameB, SimpleEstimoteTelemetryFrameBScannerScanLauncher>(useCase) {

    /**
     * The self-typed function reference lets settings be built from this concrete frame B
     * launcher.
     */
    override val buildSettings: (SimpleEstimoteTelemetryFrameBScannerScanLauncher) -> EstimoteTelemetryScanSettings = ::buildSettings
}
