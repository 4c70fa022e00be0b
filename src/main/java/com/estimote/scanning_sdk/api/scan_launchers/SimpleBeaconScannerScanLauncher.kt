/*
 * Adds optional iBeacon filters (UUID, major and minor) to the base scanner launcher and maps them
 * into IBeaconScanSettings when start calls buildSettings. Each filter stays null until its setter
 * is called, and is passed into the settings exactly as it is. The callback mode is fixed to
 * ALL_MATCH.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.Beacon
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import com.estimote.scanning_sdk.settings.IBeaconScanSettings
import java.util.UUID

internal class SimpleBeaconScannerScanLauncher(
    useCase: ScanUseCase<in IBeaconScanSettings, out Beacon>
) : BaseScannerScanLauncher<IBeaconScanSettings, Beacon, SimpleBeaconScannerScanLauncher>(useCase),
    BluetoothScanner.BeaconScannerScanLauncher {
    /**
     * Null means the filter was never set; it goes into IBeaconScanSettings as null.
     */
    internal var uuid: UUID? = null
    internal var major: Short? = null
    internal var minor: Short? = null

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

    /**
     * The base class calls this lambda with itself as the argument, so "it" refers to this
     * launcher, with its power mode and filters as they are at that moment.
     */
    override val buildSettings: (SimpleBeaconScannerScanLauncher) -> IBeaconScanSettings =
        {
            IBeaconScanSettings(
                it.powerMode,
                EstimoteScanSettings.ScanCallbackMode.ALL_MATCH,
                it.uuid,
                it.major,
                it.minor
            )
        }
}
