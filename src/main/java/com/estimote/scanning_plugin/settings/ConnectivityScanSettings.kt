/*
 * Carries power and callback modes for Connectivity scans, and defaults callbacks to ALL_MATCH
 * when none is given.
 */
package com.estimote.scanning_plugin.settings

/**
 * All basic settings available for `Connectivity` beacons.
 */
class ConnectivityScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode = EstimoteScanSettings.ScanCallbackMode.ALL_MATCH
) : EstimoteScanSettings {
    /**
     * Passing this selects the visitor's ConnectivityScanSettings overload at compile time and
     * returns its result.
     */
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<T>) =
        scanSettingsVisitor.visit(this)
}
