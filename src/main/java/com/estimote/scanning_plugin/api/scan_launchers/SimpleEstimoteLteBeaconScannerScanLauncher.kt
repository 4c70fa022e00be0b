/*
 * Adapts the LTE beacon scanner interface onto the shared scanner launcher base. This class only
 * fixes the settings and result types and says how settings are produced.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteLteBeacon
import com.estimote.scanning_plugin.api.use_cases.ScanUseCase
import com.estimote.scanning_plugin.settings.LteBeaconScanSettings

/**
 * Because of `in` and `out`, the use case may take a supertype of the LTE settings and emit any
 * subtype of the LTE beacon.
 */
class SimpleEstimoteLteBeaconScannerScanLauncher(
    useCase: ScanUseCase<in LteBeaconScanSettings, out EstimoteLteBeacon>
) : BluetoothScanner.EstimoteLteBeaconScannerScanLauncher,
    BaseScannerScanLauncher<LteBeaconScanSettings, EstimoteLteBeacon, SimpleEstimoteLteBeaconScannerScanLauncher>(useCase) {

    /**
     * Maps this launcher, typed as itself through the base's third type argument, to the settings
     * passed to the use case.
     */
    override val buildSettings: (SimpleEstimoteLteBeaconScannerScanLauncher) -> LteBeaconScanSettings = ::buildSettings
}
