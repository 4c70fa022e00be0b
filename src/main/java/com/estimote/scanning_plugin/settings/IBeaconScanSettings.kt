/*
 * Data-class settings for iBeacon scans that add optional uuid, major and minor to the shared
 * modes, each null unless given, with generated value equality and copy.
 */
package com.estimote.scanning_plugin.settings

import java.util.UUID

/**
 * All basic settings available for `iBeacon` beacons.
 */
data class IBeaconScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode = EstimoteScanSettings.ScanCallbackMode.ALL_MATCH,
    val uuid: UUID? = null,
    val major: Short? = null,
    val minor: Short? = null
) : EstimoteScanSettings {
    /**
     * Dispatches to the visitor's IBeaconScanSettings overload and returns its result.
     */
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<T>) =
        scanSettingsVisitor.visit(this)
}
