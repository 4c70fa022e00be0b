package com.estimote.scanning_plugin.settings

/**
 * All basic settings available for `Estimote Rescue` beacons.
 */
class EstimoteRescueScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode
) : EstimoteScanSettings {
    /**
     * The same body is repeated in each class so that this has its own static type when visit is
     * resolved.
     */
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<T>) =
        scanSettingsVisitor.visit(this)
}
