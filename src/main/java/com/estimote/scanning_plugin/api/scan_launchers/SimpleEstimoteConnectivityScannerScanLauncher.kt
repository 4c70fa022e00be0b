/*
 * Scans for Estimote Connectivity packets, building its settings from the power mode alone. Unlike
 * the trigger launcher, it does not pass a callback mode to ConnectivityScanSettings.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.scanning_plugin.api.use_cases.ScanUseCase
import com.estimote.scanning_plugin.settings.ConnectivityScanSettings

class SimpleEstimoteConnectivityScannerScanLauncher:
    BaseScannerScanLauncher<ConnectivityScanSettings, EstimoteConnectivity, SimpleEstimoteConnectivityScannerScanLauncher>,
    BluetoothScanner.EstimoteConnectivityScannerScanLauncher {

    constructor(
            useCase: ScanUseCase<in ConnectivityScanSettings, out EstimoteConnectivity>): super(useCase)

    /**
     * Built afresh on every start call, so one launcher can start several scans with different
     * power modes.
     */
    override val buildSettings: SimpleEstimoteConnectivityScannerScanLauncher.() -> ConnectivityScanSettings =
        { ConnectivityScanSettings(powerMode) }
}
