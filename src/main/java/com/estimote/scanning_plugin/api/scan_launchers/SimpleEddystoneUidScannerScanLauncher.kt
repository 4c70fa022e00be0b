/*
 * Scans for Eddystone UID packets with no filters of its own. The settings carry only the power
 * mode, while the timeout and callbacks come from the base launcher.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EddystoneUid
import com.estimote.scanning_plugin.api.use_cases.ScanUseCase
import com.estimote.scanning_plugin.settings.EddystoneScanSettings

class SimpleEddystoneUidScannerScanLauncher:
    BaseScannerScanLauncher<EddystoneScanSettings, EddystoneUid, SimpleEddystoneUidScannerScanLauncher>,
    BluetoothScanner.EddystoneUidScannerScanLauncher {

    constructor(useCase: ScanUseCase<in EddystoneScanSettings, out EddystoneUid>): super(useCase)

    /**
     * This reads powerMode at start time, so the last power setter called before start decides it.
     */
    override val buildSettings: SimpleEddystoneUidScannerScanLauncher.() -> EddystoneScanSettings =
        { EddystoneScanSettings(powerMode) }
}
