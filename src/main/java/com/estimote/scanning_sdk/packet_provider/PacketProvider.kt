/*
 * Declares one method per beacon packet kind. Each takes that kind's scan settings and returns an
 * RxJava Observable of decoded packets. The return types use out projection, so an implementation
 * may hand back an Observable of any subtype, such as a concrete packet class. The interface
 * imposes no call order, so each method can be used on its own.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.Beacon
import com.estimote.internal_plugins_api.scanning.EddystoneUid
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.internal_plugins_api.scanning.EstimoteMirror
import com.estimote.internal_plugins_api.scanning.EstimoteNearable
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameA
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameB
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import com.estimote.internal_plugins_api.scanning.EstimoteUwb
import com.estimote.scanning_sdk.settings.ConnectivityScanSettings
import com.estimote.scanning_sdk.settings.EddystoneScanSettings
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings
import com.estimote.scanning_sdk.settings.EstimoteTelemetryScanSettings
import com.estimote.scanning_sdk.settings.IBeaconScanSettings
import com.estimote.scanning_sdk.settings.MirrorScanSettings
import com.estimote.scanning_sdk.settings.NearableScanSettings
import com.estimote.scanning_sdk.settings.UwbScanSettings

import io.reactivex.Observable

/**
 * Beacon packet provider which provides different beacon specific use-cases.
 */
interface PacketProvider {
    /**
     * Full, frame A and frame B telemetry all take EstimoteTelemetryScanSettings, so one settings
     * object can configure any of the three streams.
     */
    fun provideEstimoteTelemetryFull(scanSettings: EstimoteTelemetryScanSettings): Observable<out EstimoteTelemetryFull>

    fun provideEstimoteTelemetryFrameA(scanSettings: EstimoteTelemetryScanSettings): Observable<out EstimoteTelemetryFrameA>

    fun provideEstimoteTelemetryFrameB(scanSettings: EstimoteTelemetryScanSettings): Observable<out EstimoteTelemetryFrameB>

    /**
     * iBeacon packets come out as the general Beacon type rather than a dedicated class.
     */
    fun provideIBeacon(scanSettings: IBeaconScanSettings): Observable<out Beacon>

    /**
     * Takes the Eddystone-wide settings type, while the result is narrowed to UID packets.
     */
    fun provideEddystoneUid(scanSettings: EddystoneScanSettings): Observable<out EddystoneUid>

    fun provideNearable(scanSettings: NearableScanSettings): Observable<out EstimoteNearable>

    fun provideEstimoteLocation(scanSettings: EstimoteLocationScanSettings): Observable<out EstimoteLocation>

    fun provideConnectivity(scanSettings: ConnectivityScanSettings): Observable<out EstimoteConnectivity>

    fun provideEstimoteMirror(scanSettings: MirrorScanSettings): Observable<out EstimoteMirror>

    fun provideEstimoteMesh(scanSettings: EstimoteMeshScanSettings): Observable<out EstimoteMesh>

    fun provideEstimoteUwb(scanSettings: UwbScanSettings): Observable<out EstimoteUwb>
}
