/*
 * Scans for Estimote Location packets, turning only the power mode into
 * EstimoteLocationScanSettings. The timeout and callbacks stay with the base launcher.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.scanning_plugin.api.use_cases.ScanUseCase
import com.estimote.scanning_plugin.settings.EstimoteLocationScanSettings

class SimpleEstimoteLocationScannerScanLauncher:
    BaseScannerScanLauncher<EstimoteLocationScanSettings, EstimoteLocation, SimpleEstimoteLocationScannerScanLauncher>,
    BluetoothScanner.EstimoteLocationScannerScanLauncher {

    constructor(useCase: ScanUseCase<in EstimoteLocationScanSettings, out EstimoteLocation>): super(useCase)

    /**
     * The base start makes this launcher the receiver, so powerMode here is the value set on it
     * before start.
     */
    override val buildSettings: SimpleEstimoteLocationScannerScanLauncher.() -> EstimoteLocationScanSettings =
        { EstimoteLocationScanSettings(powerMode) }
}
