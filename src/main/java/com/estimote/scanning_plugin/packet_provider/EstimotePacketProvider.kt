/*
 * Implements PacketProvider by passing each request's scan settings to the matching use case and
 * returning the stream it gives back. Most methods are single pass-throughs. The merging ones
 * subscribe to every source at once and interleave packets in arrival order. An error from any one
 * source ends the merged stream, and it completes only after all sources complete. Full telemetry
 * is built from this class's own frame A, frame B and connectivity methods, so one full request
 * draws on eight source use cases: three for frame A, three for frame B and two for connectivity.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.Beacon
import com.estimote.internal_plugins_api.scanning.EddystoneUid
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.internal_plugins_api.scanning.EstimoteMirror
import com.estimote.internal_plugins_api.scanning.EstimoteNearable
import com.estimote.internal_plugins_api.scanning.EstimoteRemoteLocation
import com.estimote.internal_plugins_api.scanning.EstimoteRescue
import com.estimote.internal_plugins_api.scanning.EstimoteSecure
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameA
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameB
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import com.estimote.internal_plugins_api.scanning.EstimoteUwb
import com.estimote.scanning_plugin.packet_provider.use_cases.EddystoneUidScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteConnectivityIBeaconScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteConnectivityScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteLocationScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteMeshScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteMirrorScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteNearableScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteRemoteLocationScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteRescueScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteSecureScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryAV0ScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryAV1ScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryAV2ScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryBV0ScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryBV1ScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryBV2ScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryFullScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteUwbScanUseCase
import com.estimote.scanning_plugin.packet_provider.use_cases.IBeaconScanUseCase
import com.estimote.scanning_plugin.settings.ConnectivityScanSettings
import com.estimote.scanning_plugin.settings.EddystoneScanSettings
import com.estimote.scanning_plugin.settings.EstimoteLocationScanSettings
import com.estimote.scanning_plugin.settings.EstimoteMeshScanSettings
import com.estimote.scanning_plugin.settings.EstimoteRescueScanSettings
import com.estimote.scanning_plugin.settings.EstimoteSecureScanSettings
import com.estimote.scanning_plugin.settings.EstimoteTelemetryScanSettings
import com.estimote.scanning_plugin.settings.IBeaconScanSettings
import com.estimote.scanning_plugin.settings.MirrorScanSettings
import com.estimote.scanning_plugin.settings.NearableScanSettings
import com.estimote.scanning_plugin.settings.RemoteLocationScanSettings
import com.estimote.scanning_plugin.settings.UwbScanSettings

import io.reactivex.Observable

/**
 * Serves each packet type from its scan use case. Connectivity packets come from both the
 * Estimote service data and the iBeacon-advertising devices; telemetry frames A and B come from
 * all three protocol versions; full telemetry joins frames A, B and connectivity packets.
 */
internal class EstimotePacketProvider(
        private val iBeaconScanUseCase: IBeaconScanUseCase,
        private val eddystoneUidScanUseCase: EddystoneUidScanUseCase,
        private val estimoteLocationScanUseCase: EstimoteLocationScanUseCase,
        private val estimoteMeshScanUseCase: EstimoteMeshScanUseCase,
        private val estimoteConnectivityScanUseCase: EstimoteConnectivityScanUseCase,
        private val estimoteConnectivityIBeaconScanUseCase: EstimoteConnectivityIBeaconScanUseCase,
        private val estimoteNearableScanUseCase: EstimoteNearableScanUseCase,
        private val estimoteUwbScanUseCase: EstimoteUwbScanUseCase,
        private val estimoteMirrorScanUseCase: EstimoteMirrorScanUseCase,
        private val estimoteTelemetryAV0ScanUseCase: EstimoteTelemetryAV0ScanUseCase,
        private val estimoteTelemetryAV1ScanUseCase: EstimoteTelemetryAV1ScanUseCase,
        private val estimoteTelemetryAV2ScanUseCase: EstimoteTelemetryAV2ScanUseCase,
        private val estimoteTelemetryBV0ScanUseCase: EstimoteTelemetryBV0ScanUseCase,
        private val estimoteTelemetryBV1ScanUseCase: EstimoteTelemetryBV1ScanUseCase,
        private val estimoteTelemetryBV2ScanUseCase: EstimoteTelemetryBV2ScanUseCase,
        private val estimoteTelemetryFullScanUseCase: EstimoteTelemetryFullScanUseCase,
        private val estimoteSecureScanUseCase: EstimoteSecureScanUseCase,
        private val estimoteRescueScanUseCase: EstimoteRescueScanUseCase,
        private val estimoteRemoteLocationScanUseCase: EstimoteRemoteLocationScanUseCase
) : PacketProvider {

    // Pass-through: the use case's stream is returned unchanged, typed to the Beacon interface.
    override fun provideIBeacon(scanSettings: IBeaconScanSettings): Observable<out Beacon> =
            iBeaconScanUseCase.run(scanSettings)

    override fun provideEddystoneUid(scanSettings: EddystoneScanSettings): Observable<out EddystoneUid> =
            eddystoneUidScanUseCase.run(scanSettings)

    // The explicit type argument widens both sources to EstimoteConnectivity. Merge adds no
    // deduplication, so a packet from each path reaches the subscriber separately.
    override fun provideConnectivity(scanSettings: ConnectivityScanSettings): Observable<out EstimoteConnectivity> =
            Observable.merge<EstimoteConnectivity>(
                    estimoteConnectivityScanUseCase.run(scanSettings),
                    estimoteConnectivityIBeaconScanUseCase.run(scanSettings))

    override fun provideEstimoteLocation(scanSettings: EstimoteLocationScanSettings): Observable<out EstimoteLocation> =
            estimoteLocationScanUseCase.run(scanSettings)

    // The same settings object goes to all three sources; a subscriber sees frame A packets from
    // any of them without knowing which one produced each.
    override fun provideEstimoteTelemetryFrameA(scanSettings: EstimoteTelemetryScanSettings): Observable<out EstimoteTelemetryFrameA> =
            Observable.merge<EstimoteTelemetryFrameA>(
                    estimoteTelemetryAV0ScanUseCase.run(scanSettings),
                    estimoteTelemetryAV1ScanUseCase.run(scanSettings),
                    estimoteTelemetryAV2ScanUseCase.run(scanSettings))

    // Built like frame A from the three B use cases, with the same error and completion rules of
    // merge.
    override fun provideEstimoteTelemetryFrameB(scanSettings: EstimoteTelemetryScanSettings): Observable<out EstimoteTelemetryFrameB> =
            Observable.merge<EstimoteTelemetryFrameB>(
                    estimoteTelemetryBV0ScanUseCase.run(scanSettings),
                    estimoteTelemetryBV1ScanUseCase.run(scanSettings),
                    estimoteTelemetryBV2ScanUseCase.run(scanSettings))

    // provideConnectivity takes its own settings type, so one is rebuilt from the telemetry
    // settings' powerMode and callbackMode. For example, settings from a launcher's buildSettings
    // carry ALL_MATCH, and so does this connectivity scan. The full use case receives the three
    // streams, not settings, and combines them itself.
    override fun provideEstimoteTelemetryFull(scanSettings: EstimoteTelemetryScanSettings): Observable<out EstimoteTelemetryFull> =
            estimoteTelemetryFullScanUseCase.run(
                    provideEstimoteTelemetryFrameA(scanSettings),
                    provideEstimoteTelemetryFrameB(scanSettings),
                    provideConnectivity(ConnectivityScanSettings(scanSettings.powerMode, scanSettings.callbackMode)))

    // Single-source pass-through, like every method below: the settings reach the use case
    // unchanged and nothing is merged.
    override fun provideEstimoteRemoteLocation(scanSettings: RemoteLocationScanSettings): Observable<out EstimoteRemoteLocation> =
            estimoteRemoteLocationScanUseCase.run(scanSettings)

    override fun provideEstimoteMirror(scanSettings: MirrorScanSettings): Observable<out EstimoteMirror> =
            estimoteMirrorScanUseCase.run(scanSettings)

    override fun provideEstimoteUwb(scanSettings: UwbScanSettings): Observable<out EstimoteUwb> =
            estimoteUwbScanUseCase.run(scanSettings)

    override fun provideNearable(scanSettings: NearableScanSettings): Observable<out EstimoteNearable> =
            estimoteNearableScanUseCase.run(scanSettings)

    override fun provideEstimoteMesh(scanSettings: EstimoteMeshScanSettings): Observable<out EstimoteMesh> =
            estimoteMeshScanUseCase.run(scanSettings)

    // Secure packets carry raw service data; turning one into a location needs a cloud lookup,
    // which this provider does not make.
    override fun provideEstimoteSecure(scanSettings: EstimoteSecureScanSettings): Observable<out EstimoteSecure> =
            estimoteSecureScanUseCase.run(scanSettings)

    override fun provideEstimoteRescue(scanSettings: EstimoteRescueScanSettings): Observable<out EstimoteRescue> =
            estimoteRescueScanUseCase.run(scanSettings)
}
