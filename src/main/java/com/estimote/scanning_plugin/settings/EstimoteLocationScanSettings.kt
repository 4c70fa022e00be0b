/*
 * Carries power and callback modes for Estimote Location scans, with ALL_MATCH as the default
 * callback mode.
 */
package com.estimote.scanning_plugin.settings

/**
 * All basic settings available for `Estimote Location` beacons.
 */
class EstimoteLocationScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode = EstimoteScanSettings.ScanCallbackMode.ALL_MATCH
) : EstimoteScanSettings {
    /**
     * Returns whatever the visitor's EstimoteLocationScanSettings overload produces for these
     * settings.
     */
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<T>) =
        scanSettingsVisitor.visit(this)
}
