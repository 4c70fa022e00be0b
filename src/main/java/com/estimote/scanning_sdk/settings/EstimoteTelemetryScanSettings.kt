/*
 * Telemetry scan settings pass themselves to the visitor in accept, where the static type chooses
 * the telemetry overload.
 */
package com.estimote.scanning_sdk.settings

class EstimoteTelemetryScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode
) : EstimoteScanSettings {

    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<out T>): T {
        return scanSettingsVisitor.visit(this)
    }
}
