/*
 * Carries power and callback modes for Uwb scans, both required, and forwards itself to visitors.
 */
package com.estimote.scanning_plugin.settings

/**
 * All basic settings available for `Uwb` beacons.
 */
class UwbScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode
) : EstimoteScanSettings {
    /**
     * Resolves to visit(UwbScanSettings) and returns the visitor's result.
     */
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<T>) =
        scanSettingsVisitor.visit(this)
}
