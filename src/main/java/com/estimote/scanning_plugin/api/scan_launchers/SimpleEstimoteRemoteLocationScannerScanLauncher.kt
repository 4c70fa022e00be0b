/*
 * Ties remote location scanning to the shared scanner launcher base. It hands the base the use
 * case and, as buildSettings, the overload that builds RemoteLocationScanSettings.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteRemoteLocation
import com.estimote.scanning_plugin.api.use_cases.ScanUseCase
import com.estimote.scanning_plugin.settings.RemoteLocationScanSettings

class SimpleEstimoteRemoteLocationScannerScanLauncher(
    useCase: ScanUseCase<in RemoteLocationScanSettings, out EstimoteRemoteLocation>
) : BluetoothScanner.EstimoteRemoteLocationScannerScanLauncher,
    BaseScannerScanLauncher<RemoteLocationScanSettings, EstimoteRemoteLocation, SimpleEstimoteRemoteLocationScannerScanLauncher>(useCase) {

    /**
     * The reference resolves to the top-level overload taking this class, not to this property,
     * because only that function matches the declared one-argument function type.
     */
    override val buildSettings: (SimpleEstimoteRemoteLocationScannerScanLauncher) -> RemoteLocationScanSettings = ::buildSettings
}
