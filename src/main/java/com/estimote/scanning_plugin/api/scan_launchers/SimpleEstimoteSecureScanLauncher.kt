/*
 * Adapts the secure scanner interface onto the shared scanner launcher base. It sets the secure
 * settings and device types and wires settings creation to buildSettings.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteSecure
import com.estimote.scanning_plugin.api.use_cases.ScanUseCase
import com.estimote.scanning_plugin.settings.EstimoteSecureScanSettings

/**
 * Unlike the other scanner launchers, the class name omits "Scanner", although it implements the
 * secure scanner interface.
 */
class SimpleEstimoteSecureScanLauncher(
    useCase: ScanUseCase<in EstimoteSecureScanSettings, out EstimoteSecure>
): BluetoothScanner.EstimoteSecureScannerScanLauncher,
    BaseScannerScanLauncher<EstimoteSecureScanSettings, EstimoteSecure, SimpleEstimoteSecureScanLauncher>(useCase) {

    /**
     * Applied to this concrete launcher to produce the secure settings passed to the use case.
     */
    override val buildSettings: (SimpleEstimoteSecureScanLauncher) -> EstimoteSecureScanSettings = ::buildSettings
}
