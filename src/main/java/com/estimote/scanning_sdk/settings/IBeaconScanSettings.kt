/*
 * Configures iBeacon scans with the shared modes plus an optional UUID, major and minor, each null
 * by default, and gets value equality from being a data class.
 */
package com.estimote.scanning_sdk.settings

import java.util.UUID

data class IBeaconScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode,
    val uuid: UUID? = null,
    val major: Short? = null,
    val minor: Short? = null
) : EstimoteScanSettings {

    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<out T>): T {
        return scanSettingsVisitor.visit(this)
    }
}
