/*
 * Sends each kind of scan settings to its own filter transformer and returns the ScanFilter list
 * that transformer builds. PostLollipopEstimoteScanner calls accept on its settings with this
 * object and passes the resulting list to BluetoothLeScanner.startScan. The filters built here
 * therefore decide which advertisements the hardware reports. Nine transformers are injected, one
 * per settings type. The transformer used depends only on which visit overload runs, and the class
 * holds nothing beyond these references.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter

import com.estimote.scanning_sdk.settings.ConnectivityScanSettings
import com.estimote.scanning_sdk.settings.EddystoneScanSettings
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings
import com.estimote.scanning_sdk.settings.EstimoteTelemetryScanSettings
import com.estimote.scanning_sdk.settings.IBeaconScanSettings
import com.estimote.scanning_sdk.settings.MirrorScanSettings
import com.estimote.scanning_sdk.settings.NearableScanSettings
import com.estimote.scanning_sdk.settings.ScanSettingsVisitor
import com.estimote.scanning_sdk.settings.UwbScanSettings

/**
 * Implements ScanSettingsVisitor with List<ScanFilter> as the visit result, and every overload
 * returns the transformer's list without changing or merging it.
 */
@TargetApi(24)
class DefaultScanFiltersTransformer(toIBeaconFilterTransformer: ScanFilterTransformer<IBeaconScanSettings>,
                                    toEddystoneUuidFilterTransformer: ScanFilterTransformer<EddystoneScanSettings>,
                                    toTelemetryFilterTransformer: ScanFilterTransformer<EstimoteTelemetryScanSettings>,
                                    toEstimoteLocationFilterTransformer: ScanFilterTransformer<EstimoteLocationScanSettings>,
                                    toEstimoteMeshFilterTransformer: ScanFilterTransformer<EstimoteMeshScanSettings>,
                                    toMirrorFilterTransformer: ScanFilterTransformer<MirrorScanSettings>,
                                    toUwbFilterTransformer: ScanFilterTransformer<UwbScanSettings>,
                                    toNearableFilterTransformer: ScanFilterTransformer<NearableScanSettings>,
                                    toConnectivityFilterTransformer: ScanFilterTransformer<ConnectivityScanSettings>
) : ScanSettingsVisitor<List<ScanFilter>> {

    /**
     * The constructor parameters are plain rather than val, so they are copied into these private
     * fields to make them reachable from the visit methods.
     */
    private val toIBeaconFilterTransformer = toIBeaconFilterTransformer
    private val toEddystoneUuidFilterTransformer = toEddystoneUuidFilterTransformer
    private val toTelemetryFilterTransformer = toTelemetryFilterTransformer
    private val toEstimoteLocationFilterTransformer = toEstimoteLocationFilterTransformer
    private val toEstimoteMeshFilterTransformer = toEstimoteMeshFilterTransformer
    private val toMirrorFilterTransformer = toMirrorFilterTransformer
    private val toUwbFilterTransformer = toUwbFilterTransformer
    private val toNearableFilterTransformer = toNearableFilterTransformer
    private val toConnectivityFilterTransformer = toConnectivityFilterTransformer

    /**
     * Each visit overload hands its settings unchanged to the matching transformer, so adding a
     * settings type means adding a constructor parameter, a field and an overload here.
     */
    override fun visit(estimoteScanResult: IBeaconScanSettings) =
            toIBeaconFilterTransformer.transform(estimoteScanResult)


    override fun visit(estimoteScanResult: EddystoneScanSettings) =
            toEddystoneUuidFilterTransformer.transform(estimoteScanResult)


    override fun visit(telemetryScanSettings: EstimoteTelemetryScanSettings) =
            toTelemetryFilterTransformer.transform(telemetryScanSettings)


    override fun visit(estimoteLocationScanSettings: EstimoteLocationScanSettings) =
            toEstimoteLocationFilterTransformer.transform(estimoteLocationScanSettings)


    override fun visit(estimoteMeshScanSettings: EstimoteMeshScanSettings) =
            toEstimoteMeshFilterTransformer.transform(estimoteMeshScanSettings)

    override fun visit(mirrorScanSettings: MirrorScanSettings) =
            toMirrorFilterTransformer.transform(mirrorScanSettings)


    override fun visit(uwbScanSettings: UwbScanSettings) =
            toUwbFilterTransformer.transform(uwbScanSettings)

    override fun visit(nearableScanSettings: NearableScanSettings) =
            toNearableFilterTransformer.transform(nearableScanSettings)

    override fun visit(connectivityScanSettings: ConnectivityScanSettings) =
            toConnectivityFilterTransformer.transform(connectivityScanSettings)


    /**
     * Contravariant in its settings type, so a transformer written for a supertype may be injected
     * where one for a narrower settings type is asked for.
     */
    interface ScanFilterTransformer<in SETTINGS_TYPE> {

        // May return several filters; Android delivers a result that matches any one of them, so
        // adding filters widens the scan rather than narrowing it.
        fun transform(settings: SETTINGS_TYPE): List<ScanFilter>
    }
}
