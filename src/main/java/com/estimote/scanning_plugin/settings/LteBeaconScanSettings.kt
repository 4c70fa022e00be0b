package com.estimote.scanning_plugin.settings

/**
 * All basic settings available for `LTE Beacon` beacons.
 */
class LteBeaconScanSettings(
    override val powerMode: EstimoteScanSettings.ScanPowerMode,
    override val callbackMode: EstimoteScanSettings.ScanCallbackMode
) : EstimoteScanSettings {
    /**
     * This is the same double dispatch as the other settings classes and lands on the LTE Beacon
     * overload.
     */
    override fun <T> accept(scanSettingsVisitor: ScanSettingsVisitor<T>) =
        scanSettingsVisitor.visit(this)
}
