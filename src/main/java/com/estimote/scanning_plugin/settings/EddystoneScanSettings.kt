/*
 * Carries power and callback modes for Eddystone scans; leaving out callbackMode yields ALL_MATCH.
 */
package com.estimote.scanning_plugin.settings

/**
 * All basic settings available for `Eddystone` beacons.
 */
class EddystoneScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode = EstimoteScanSettings.ScanCallbackMode.ALL_MATCH
) :
    EstimoteScanSettings {
    /**
     * Passing this binds the Eddystone overload of visit at compile time, so no runtime type check
     * is needed.
     */
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<T>) =
        scanSettingsVisitor.visit(this)
}
