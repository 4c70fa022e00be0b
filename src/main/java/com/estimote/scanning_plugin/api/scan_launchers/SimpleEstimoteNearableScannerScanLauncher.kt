/*
 * Adapts the nearables scanner interface onto the shared scanner launcher base. The class supplies
 * only the nearable settings and device types and how settings are derived from the launcher.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteNearable
import com.estimote.scanning_plugin.api.use_cases.ScanUseCase
import com.estimote.scanning_plugin.settings.NearableScanSettings

/**
 * The interface name is plural while the device type is singular. Both are used as they stand. The
 * use case goes directly to the base.
 */
class SimpleEstimoteNearableScannerScanLauncher(
        useCase: ScanUseCase<in NearableScanSettings, out EstimoteNearable>
) : BluetoothScanner.EstimoteNearablesScannerScanLauncher,
    BaseScannerScanLauncher<NearableScanSettings, EstimoteNearable, SimpleEstimoteNearableScannerScanLauncher>(useCase) {

    /**
     * Takes this launcher as its own class type and yields nearable settings through the
     * buildSettings function reference.
     */
    override val buildSettings: (SimpleEstimoteNearableScannerScanLauncher) -> NearableScanSettings = ::buildSettings
}
