/*
 * Declares one visit overload per concrete settings class; each class's accept calls visit(this)
 * and the compiler binds the matching overload, so a new settings class needs a new overload here
 * that every visitor must implement.
 */
package com.estimote.scanning_plugin.settings

/**
 * The out variance lets a visitor that produces a subtype stand in where a visitor of its
 * supertype is expected.
 */
interface ScanSettingsVisitor<out T> {
    fun visit(nearableScanSettings: NearableScanSettings): T
    fun visit(ibeaconScanSettings: IBeaconScanSettings): T
    fun visit(eddystoneScanSettings: EddystoneScanSettings): T
    fun visit(secureScanSettings: EstimoteSecureScanSettings): T
    fun visit(rescueScanSettings: EstimoteRescueScanSettings): T
    fun visit(lteBeaconScanSettings: LteBeaconScanSettings): T
    fun visit(estimoteMeshScanSettings: EstimoteMeshScanSettings): T
    fun visit(connectivityScanSettings: ConnectivityScanSettings): T
    fun visit(telemetryScanSettings: EstimoteTelemetryScanSettings): T
    fun visit(mirrorScanSettings: MirrorScanSettings): T
    fun visit(remoteLocationScanSettings: RemoteLocationScanSettings): T
    fun visit(estimoteLocationScanSettings: EstimoteLocationScanSettings): T
    fun visit(uwbScanSettings: UwbScanSettings): T
}
