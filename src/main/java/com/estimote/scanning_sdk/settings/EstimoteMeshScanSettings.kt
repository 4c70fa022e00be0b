/*
 * Mesh scan settings hold only the two shared modes, and accept calls the visitor's mesh overload
 * directly.
 */
package com.estimote.scanning_sdk.settings

class EstimoteMeshScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode
) : EstimoteScanSettings {
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<out T>): T {
        return scanSettingsVisitor.visit(this)
    }
}
