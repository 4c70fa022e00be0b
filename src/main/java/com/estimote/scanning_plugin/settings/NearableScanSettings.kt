package com.estimote.scanning_plugin.settings

/**
 * All basic settings available for `Estimote Sticker` beacons.
 */
class NearableScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode
) : EstimoteScanSettings {
    /**
     * Lands on the NearableScanSettings overload, chosen when this is compiled.
     */
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<T>) =
        scanSettingsVisitor.visit(this)
}
