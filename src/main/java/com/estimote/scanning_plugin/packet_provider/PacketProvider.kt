/*
 * Declares the source of decoded advertising packets. Each method takes the scan settings type for
 * one packet kind and returns an RxJava Observable that emits packets of that kind. Callers
 * subscribe to each returned stream separately, so every packet kind is requested and configured
 * on its own. The `out` projections let an implementation return an Observable of a subtype of the
 * declared packet class. The three telemetry streams share one settings type, so one
 * EstimoteTelemetryScanSettings value can configure frame A, frame B and the full telemetry
 * stream.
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
 * The interface fixes only which settings type goes with which packet type, and the compiler
 * enforces that pairing: passing mirror settings to the UWB method, for example, does not compile.
 */
interface PacketProvider {
    fun provideIBeacon(scanSettings: IBeaconScanSettings): Observable<out Beacon>
    fun provideEddystoneUid(scanSettings: EddystoneScanSettings): Observable<out EddystoneUid>
    fun provideConnectivity(scanSettings: ConnectivityScanSettings):
        Observable<out EstimoteConnectivity>

    fun provideEstimoteLocation(scanSettings: EstimoteLocationScanSettings):
        Observable<out EstimoteLocation>

    /**
     * Frame A, frame B and full telemetry are separate methods, so a caller that wants more than
     * one of them subscribes to each.
     */
    fun provideEstimoteTelemetryFrameA(scanSettings: EstimoteTelemetryScanSettings):
        Observable<out EstimoteTelemetryFrameA>

    fun provideEstimoteTelemetryFrameB(scanSettings: EstimoteTelemetryScanSettings):
        Observable<out EstimoteTelemetryFrameB>

    fun provideEstimoteTelemetryFull(scanSettings: EstimoteTelemetryScanSettings):
        Observable<out EstimoteTelemetryFull>

    fun provideEstimoteRemoteLocation(scanSettings: RemoteLocationScanSettings):
        Observable<out EstimoteRemoteLocation>

    fun provideEstimoteMirror(scanSettings: MirrorScanSettings): Observable<out EstimoteMirror>
    fun provideEstimoteUwb(scanSettings: UwbScanSettings): Observable<out EstimoteUwb>
    fun provideNearable(scanSettings: NearableScanSettings): Observable<out EstimoteNearable>
    fun provideEstimoteMesh(scanSettings: EstimoteMeshScanSettings): Observable<out EstimoteMesh>

    fun provideEstimoteSecure(scanSettings: EstimoteSecureScanSettings):
        Observable<out EstimoteSecure>

    fun provideEstimoteRescue(scanSettings: EstimoteRescueScanSettings):
        Observable<out EstimoteRescue>
}
