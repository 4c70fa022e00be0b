package com.estimote.scanning_plugin.settings

/**
 * All basic settings available for `Estimote Secure` beacons.
 */
class EstimoteSecureScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode
) : EstimoteScanSettings {
    /**
     * Dispatches to the secure overload; the result type T comes straight from the visitor.
     */
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<T>) =
        scanSettingsVisitor.visit(this)
}
