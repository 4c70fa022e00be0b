/*
 * Pairs power and callback modes for connectivity scans.
 */
package com.estimote.scanning_sdk.settings

class ConnectivityScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode
) : EstimoteScanSettings {
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<out T>): T {
        // The static type of this selects the ConnectivityScanSettings overload at compile time.
        return scanSettingsVisitor.visit(this)
    }
}
