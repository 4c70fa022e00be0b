/*
 * Carries power and callback modes for location scans, and accept resolves to the visitor's
 * EstimoteLocationScanSettings method.
 */
package com.estimote.scanning_sdk.settings

class EstimoteLocationScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode
) : EstimoteScanSettings {
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<out T>): T {
        return scanSettingsVisitor.visit(this)
    }
}
