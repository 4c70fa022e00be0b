/*
 * Declares one visit overload per scan settings class, each returning T. The accept method in each
 * class picks the matching overload. Adding a settings type therefore means adding a method here
 * and implementing it in every concrete visitor.
 */
package com.estimote.scanning_sdk.settings

interface ScanSettingsVisitor<T> {
    fun visit(telemetryScanSettings: EstimoteTelemetryScanSettings): T
    fun visit(nearableScanSettings: NearableScanSettings): T
    fun visit(mirrorScanSettings: MirrorScanSettings): T
    fun visit(ibeaconScanSettings: IBeaconScanSettings): T
    fun visit(uwbScanSettings: UwbScanSettings): T
    fun visit(eddystoneScanSettings: EddystoneScanSettings): T
    fun visit(connectivityScanSettings: ConnectivityScanSettings): T
    fun visit(estimoteLocationScanSettings: EstimoteLocationScanSettings): T
    fun visit(estimoteMeshScanSettings: EstimoteMeshScanSettings): T
}
