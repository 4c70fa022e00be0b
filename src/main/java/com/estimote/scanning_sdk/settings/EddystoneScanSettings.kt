/*
 * Eddystone scan settings pair a power mode with a callback mode and send each visitor to its
 * Eddystone overload.
 */
package com.estimote.scanning_sdk.settings

class EddystoneScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode
) : EstimoteScanSettings {

    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<out T>): T {
        return scanSettingsVisitor.visit(this)
    }
}
