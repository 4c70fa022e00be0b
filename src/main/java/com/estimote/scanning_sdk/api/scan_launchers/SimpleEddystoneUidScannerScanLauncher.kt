/*
 * Specializes the base scanner launcher for EddystoneUid packets without adding any filters. Its
 * settings carry only the chosen power mode and a fixed ALL_MATCH callback mode, and are built
 * when start calls buildSettings.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EddystoneUid
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EddystoneScanSettings
import com.estimote.scanning_sdk.settings.EstimoteScanSettings

internal class SimpleEddystoneUidScannerScanLauncher(
    useCase: ScanUseCase<in EddystoneScanSettings, out EddystoneUid>
) : BaseScannerScanLauncher<EddystoneScanSettings, EddystoneUid, SimpleEddystoneUidScannerScanLauncher>(
    useCase
), BluetoothScanner.EddystoneUidScannerScanLauncher {
    /**
     * Only powerMode is read from the launcher; the timeout and callbacks reach run directly from
     * the base class, not through these settings.
     */
    override val buildSettings: (SimpleEddystoneUidScannerScanLauncher) -> EddystoneScanSettings =
        {
            EddystoneScanSettings(
                it.powerMode,
                EstimoteScanSettings.ScanCallbackMode.ALL_MATCH
            )
        }
}
