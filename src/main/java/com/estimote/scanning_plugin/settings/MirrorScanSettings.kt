package com.estimote.scanning_plugin.settings

/**
 * All basic settings available for `Estimote Mirror` beacons.
 */
class MirrorScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode
) : EstimoteScanSettings {
    /**
     * Lands on the MirrorScanSettings overload, chosen by the compile-time type of this.
     */
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<T>) =
        scanSettingsVisitor.visit(this)
}
