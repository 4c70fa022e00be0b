/*
 * Adapts the rescue scanner interface onto the shared scanner launcher base. It fixes the rescue
 * settings and device types and supplies the settings-building function.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteRescue
import com.estimote.scanning_plugin.api.use_cases.ScanUseCase
import com.estimote.scanning_plugin.settings.EstimoteRescueScanSettings

/**
 * With `in` and `out`, the use case may accept a supertype of the rescue settings and produce a
 * subtype of the rescue result.
 */
class SimpleEstimoteRescueScannerScanLauncher(
    useCase: ScanUseCase<in EstimoteRescueScanSettings, out EstimoteRescue>
) : BluetoothScanner.EstimoteRescueScannerScanLauncher,
    BaseScannerScanLauncher<EstimoteRescueScanSettings, EstimoteRescue,SimpleEstimoteRescueScannerScanLauncher>(useCase) {

    /**
     * Because the base's self-type argument is this class, the function reference receives the
     * concrete rescue launcher.
     */
    override val buildSettings: (SimpleEstimoteRescueScannerScanLauncher) -> EstimoteRescueScanSettings = ::buildSettings
}
