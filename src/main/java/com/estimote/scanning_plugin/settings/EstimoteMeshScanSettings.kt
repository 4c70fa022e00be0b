package com.estimote.scanning_plugin.settings

/**
 * All basic settings available for `Estimote Mesh` beacons.
 */
class EstimoteMeshScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode
) : EstimoteScanSettings {
    /**
     * Resolves to the EstimoteMeshScanSettings overload; a shared body typed as the interface
     * would match no visit overload.
     */
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<T>) =
        scanSettingsVisitor.visit(this)
}
