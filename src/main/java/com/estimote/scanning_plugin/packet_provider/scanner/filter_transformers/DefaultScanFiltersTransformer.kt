/*
 * Maps each concrete scan settings type to the Bluetooth LE ScanFilter list used when starting a
 * scan, as the kind of visitor PostLollipopEstimoteScanner takes for its scanFiltersTransformer.
 * The settings object picks the visit overload for its own type, and each overload shown hands the
 * settings to the one transformer injected for that type and returns its list as is. No filtering,
 * merging or caching happens here, so all filter logic lives in the thirteen injected
 * ScanFilterTransformer instances. ScanFilterTransformer is contravariant in its settings type, so
 * a transformer written for a supertype can fill a slot.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanFilter
import android.os.Build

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
 * Transformer of scan settings supported by [EstimoteScanner] implementations into
 * list of [ScanFilter] used to configure Bluetooth Low Energy scans.
 */
@TargetApi(Build.VERSION_CODES.N)
class DefaultScanFiltersTransformer(
    private val toIBeaconFilterTransformer: ScanFilterTransformer<IBeaconScanSettings>,
    private val toEddystoneUuidFilterTransformer: ScanFilterTransformer<EddystoneScanSettings>,
    private val toTelemetryFilterTransformer: ScanFilterTransformer<EstimoteTelemetryScanSettings>,
    private val toEstimoteLocationFilterTransformer: ScanFilterTransformer<EstimoteLocationScanSettings>,
    private val toEstimoteMeshFilterTransformer: ScanFilterTransformer<EstimoteMeshScanSettings>,
    private val toMirrorFilterTransformer: ScanFilterTransformer<MirrorScanSettings>,
    private val toUwbFilterTransformer: ScanFilterTransformer<UwbScanSettings>,
    private val toNearableFilterTransformer: ScanFilterTransformer<NearableScanSettings>,
    private val toConnectivityFilterTransformer: ScanFilterTransformer<ConnectivityScanSettings>,
    private val toEstimoteSecureFilterTransformers: ScanFilterTransformer<EstimoteSecureScanSettings>,
    private val toEstimoteRescueFilterTransformer: ScanFilterTransformer<EstimoteRescueScanSettings>,
    private val toLteBeaconFilterTransformer: ScanFilterTransformer<LteBeaconScanSettings>,
    private val toRemoteLocationFilterTransformer: ScanFilterTransformer<RemoteLocationScanSettings>,
) : ScanSettingsVisitor<List<ScanFilter>> {

    /**
     * For example, scanning with IBeaconScanSettings makes its accept land here, and the list from
     * toIBeaconFilterTransformer becomes the filters argument of startScan.
     */
    override fun visit(estimoteScanResult: IBeaconScanSettings): List<ScanFilter> =
        toIBeaconFilterTransformer.transform(estimoteScanResult)

    /**
     * To change the filters for one settings type without touching the others, swap the
     * transformer injected for that type.
     */
    override fun visit(estimoteScanResult: EddystoneScanSettings): List<ScanFilter> =
        toEddystoneUuidFilterTransformer.transform(estimoteScanResult)

    /**
     * Telemetry settings get their own transformer, separate from the location one below, so each
     * type's filters can differ.
     */
    override fun visit(telemetryScanSettings: EstimoteTelemetryScanSettings): List<ScanFilter> =
        toTelemetryFilterTransformer.transform(telemetryScanSettings)

    override fun visit(estimoteLocationScanSettings: EstimoteLocationScanSettings): List<ScanFilter> =
        toEstimoteLocationFilterTransformer.transform(estimoteLocationScanSettings)

    /**
     * Mesh settings use their own transformer, and the returned list is passed on without copying
     * or validation.
     */
    override fun visit(estimoteMeshScanSettings: EstimoteMeshScanSettings): List<ScanFilter> =
        toEstimoteMeshFilterTransformer.transform(estimoteMeshScanSettings)

    override fun visit(mirrorScanSettings: MirrorScanSettings): List<ScanFilter> =
        toMirrorFilterTransformer.transform(mirrorScanSettings)

    override fun visit(uwbScanSettings: UwbScanSettings): List<ScanFilter> =
        toUwbFilterTransformer.transform(uwbScanSettings)

    override fun visit(nearableScanSettings: NearableScanSettings): List<ScanFilter> =
        toNearableFilterTransformer.transform(nearableScanSettings)

    /**
     * Any exception from a transformer is not caught here and propagates to whoever called accept.
     */
    override fun visit(connectivityScanSettings: ConnectivityScanSettings): List<ScanFilter> =
        toConnectivityFilterTransformer.transform(connectivityScanSettings)

    /**
     * The secure slot uses the field toEstimoteSecureFilterTransformers; like the others it holds
     * a single transformer, not a collection.
     */
    override fun visit(secureScanSettings: EstimoteSecureScanSettings): List<ScanFilter> =
        toEstimoteSecureFilterTransformers.transform(secureScanSettings)

    override fun visit(rescueScanSettings: EstimoteRescueScanSettings): List<ScanFilter> =
        toEstimoteRescueFilterTransformer.transform(rescueScanSettings)

    override fun visit(lteBeaconScanSettings: LteBeaconScanSettings): List<ScanFilter> =
        toLteBeaconFilterTransformer.transform(lteBeaconScanSettings)

    /**
     * This is the last of the thirteen overloads; supporting another settings type here needs a
     * new constructor transformer and a matching visit overload.
     */
    override fun visit(remoteLocationScanSettings: RemoteLocationScanSettings): List<ScanFilter> =
        toRemoteLocationFilterTransformer.transform(remoteLocationScanSettings)


    /**
     * Interface for visitor transform implementations that know how to transform specific
     * type of scan settings into list of [ScanFilter]
     *
     * SETTINGS_TYPE - type of scan settings this implementation is able to transform
     */
    interface ScanFilterTransformer<in SETTINGS_TYPE> {

        /**
         * Transforms settings into list of [ScanFilter] which can be used to configure
         * Bluetooth Low Energy scanner
         */
        fun transform(settings: SETTINGS_TYPE): List<ScanFilter>
    }

}
