/*
 * Uwb scan settings hold the shared modes, and accept routes the visitor to its UwbScanSettings
 * overload.
 */
package com.estimote.scanning_sdk.settings

class UwbScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode
) : EstimoteScanSettings {
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<out T>): T {
        return scanSettingsVisitor.visit(this)
    }
}
