/*
 * Nearable scan settings hold power and callback modes and dispatch each visitor to the
 * nearable-specific visit method.
 */
package com.estimote.scanning_sdk.settings

class NearableScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode
) : EstimoteScanSettings {
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<out T>): T {
        return scanSettingsVisitor.visit(this)
    }
}
