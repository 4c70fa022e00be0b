/*
 * Scans for iBeacon packets. When start runs, the uuid, major and minor set through the chained
 * setters are copied, together with the power mode, into IBeaconScanSettings.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.Beacon
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.scanning_plugin.api.use_cases.ScanUseCase
import com.estimote.scanning_plugin.settings.IBeaconScanSettings
import java.util.UUID

class SimpleBeaconScannerScanLauncher:
    BaseScannerScanLauncher<IBeaconScanSettings, Beacon, SimpleBeaconScannerScanLauncher>,
    BluetoothScanner.BeaconScannerScanLauncher {
    /**
     * Each filter stays null until its setter runs, and it is passed as null to the settings if it
     * was never set. Setting it again replaces the earlier value.
     */
    internal var uuid: UUID? = null
    internal var major: Short? = null
    internal var minor: Short? = null

    constructor(useCase: ScanUseCase<in IBeaconScanSettings, out Beacon>): super(useCase)

    override fun withUuid(uuid: UUID): SimpleBeaconScannerScanLauncher {
        this.uuid = uuid

        return this
    }

    override fun withMajor(major: Short): SimpleBeaconScannerScanLauncher {
        this.major = major

        return this
    }

    override fun withMinor(minor: Short): SimpleBeaconScannerScanLauncher {
        this.minor = minor

        return this
    }

    override val buildSettings: SimpleBeaconScannerScanLauncher.() -> IBeaconScanSettings =
        { IBeaconScanSettings(powerMode, uuid = uuid, major = major, minor = minor) }
}
