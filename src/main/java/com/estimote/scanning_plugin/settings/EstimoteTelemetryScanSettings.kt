/*
 * Carries power and callback modes for Telemetry scans; neither mode has a default, so callers
 * must pass both.
 */
package com.estimote.scanning_plugin.settings

/**
 * All basic settings available for `Telemetry` beacons.
 */
class EstimoteTelemetryScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode
) :
    EstimoteScanSettings {
    /**
     * Dispatches to the visitor's telemetry overload.
     */
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<T>) =
        scanSettingsVisitor.visit(this)
}
