/*
 * Adapts the UWB scanner interface onto the shared scanner launcher base. It fixes the UWB
 * settings and device types and how settings are produced.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteUwb
import com.estimote.scanning_plugin.api.use_cases.ScanUseCase
import com.estimote.scanning_plugin.settings.UwbScanSettings

/**
 * Because of `in` and `out`, the use case may accept a supertype of the UWB settings and emit a
 * subtype of the UWB result.
 */
class SimpleEstimoteUwbScannerScanLauncher(
    useCase: ScanUseCase<in UwbScanSettings, out EstimoteUwb>
) : BluetoothScanner.EstimoteUwbScannerScanLauncher,
    BaseScannerScanLauncher<UwbScanSettings, EstimoteUwb, SimpleEstimoteUwbScannerScanLauncher>(useCase) {

    /**
     * The base's third type argument is this class, so the function receives the concrete UWB
     * launcher.
     */
    override val buildSettings: (SimpleEstimoteUwbScannerScanLauncher) -> UwbScanSettings = ::buildSettings
}
