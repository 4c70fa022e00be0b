/*
 * Turns each kind of scan settings into the list of BLE scan filters handed to the adapter,
 * through one visit overload per settings class. A settings object's accept() calls visit(this),
 * as RemoteLocationScanSettings shows, so the overload that runs matches that object's class. None
 * of the overloads reads its argument.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers

import android.bluetooth.le.ScanFilter
import com.estimote.scanning_plugin.settings.ConnectivityScanSettings
import com.estimote.scanning_plugin.settings.EddystoneScanSettings
import com.estimote.scanning_plugin.settings.EstimoteLocationScanSettings
import com.estimote.scanning_plugin.settings.EstimoteMeshScanSettings
import com.estimote.scanning_plugin.settings.EstimoteRescueScanSettings
import com.estimote.scanning_plugin.settings.EstimoteSecureScanSettings
import com.estimote.scanning_plugin.settings.EstimoteTelemetryScanSettings
import com.estimote.scanning_plugin.settings.IBeaconScanSettings
import com.estimote.scanning_plugin.settings.LteBeaconScanSettings
import com.estimote.scanning_plugin.settings.MirrorScanSettings
import com.estimote.scanning_plugin.settings.NearableScanSettings
import com.estimote.scanning_plugin.settings.RemoteLocationScanSettings
import com.estimote.scanning_plugin.settings.ScanSettingsVisitor
import com.estimote.scanning_plugin.settings.UwbScanSettings

/**
 * Used where the adapter cannot filter in hardware: every settings type gives an empty list, so the
 * scan reports every advertiser and the recognizers pick the packets.
 */
class NoScanFiltersTransformer : ScanSettingsVisitor<List<ScanFilter>> {
    /**
     * Power mode and callback mode have no effect here. emptyList() gives a read-only list, so a
     * caller that wants to add filters to the result must copy it first.
     */
    override fun visit(nearableScanSettings: NearableScanSettings): List<ScanFilter> = emptyList()
    override fun visit(ibeaconScanSettings: IBeaconScanSettings): List<ScanFilter> = emptyList()
    override fun visit(eddystoneScanSettings: EddystoneScanSettings): List<ScanFilter> = emptyList()
    override fun visit(secureScanSettings: EstimoteSecureScanSettings): List<ScanFilter> = emptyList()
    override fun visit(rescueScanSettings: EstimoteRescueScanSettings): List<ScanFilter> = emptyList()
    override fun visit(lteBeaconScanSettings: LteBeaconScanSettings): List<ScanFilter> = emptyList()
    override fun visit(estimoteMeshScanSettings: EstimoteMeshScanSettings): List<ScanFilter> = emptyList()
    override fun visit(connectivityScanSettings: ConnectivityScanSettings): List<ScanFilter> = emptyList()
    override fun visit(telemetryScanSettings: EstimoteTelemetryScanSettings): List<ScanFilter> = emptyList()
    override fun visit(mirrorScanSettings: MirrorScanSettings): List<ScanFilter> = emptyList()
    /**
     * For these same settings, ToRemoteLocationFilterTransformer builds a service-data filter on
     * the frame-type nibble; this overload builds none. Remote location frames are then picked out
     * after the scan by EstimoteRemoteLocationRecognizer, which checks the same nibble in
     * software.
     */
    override fun visit(remoteLocationScanSettings: RemoteLocationScanSettings): List<ScanFilter> = emptyList()
    override fun visit(estimoteLocationScanSettings: EstimoteLocationScanSettings): List<ScanFilter> = emptyList()
    override fun visit(uwbScanSettings: UwbScanSettings): List<ScanFilter> = emptyList()
}
