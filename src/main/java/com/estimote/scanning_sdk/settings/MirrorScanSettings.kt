/*
 * Mirror scan settings carry the shared modes, and accept hands this to the visitor's
 * MirrorScanSettings overload.
 */
package com.estimote.scanning_sdk.settings

class MirrorScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode
) : EstimoteScanSettings {
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<out T>): T {
        return scanSettingsVisitor.visit(this)
    }
}
