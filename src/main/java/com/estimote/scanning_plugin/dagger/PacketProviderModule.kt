/*
 * Wires the scanning SDK's PacketProvider: an EstimotePacketProvider assembled from nineteen
 * packet-format scan use cases, each a distinct type that Dagger resolves from the graph. The
 * module holds no state and adds no logic of its own. It only fixes which implementation backs the
 * PacketProvider interface and the positional order in which the use cases reach it. Adding a new
 * packet format means adding a parameter here and passing it at the matching constructor position.
 */
package com.estimote.scanning_plugin.dagger

import com.estimote.scanning_plugin.packet_provider.EstimotePacketProvider
import com.estimote.scanning_plugin.packet_provider.PacketProvider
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

import dagger.Module
import dagger.Provides

/**
 * Takes no constructor arguments, so Dagger.kt creates it with a plain PacketProviderModule() when
 * building the root component.
 */
@Module
internal class PacketProviderModule {

    /**
     * Scoped to EstimoteScanningSdkScope, so one EstimotePacketProvider, together with the use
     * cases injected into it once, serves each component carrying that scope rather than a new one
     * per injection. The arguments are passed by position and not in parameter order:
     * estimoteConnectivityIBeaconScanUseCase, the eighteenth parameter, is sixth in the call,
     * right after estimoteConnectivityScanUseCase. Any change must therefore follow
     * EstimotePacketProvider's constructor order, not this parameter list. Elsewhere the two
     * orders match; the telemetry use cases, for example, run AV0 to BV2 and then Full in both.
     * Both lists hold the same nineteen use cases.
     */
    @Provides
    @EstimoteScanningSdkScope
    fun providesPacketProvider(iBeaconScanUseCase: IBeaconScanUseCase,
                               eddystoneUidScanUseCase: EddystoneUidScanUseCase,
                               estimoteLocationScanUseCase: EstimoteLocationScanUseCase,
                               estimoteMeshScanUseCase: EstimoteMeshScanUseCase,
                               estimoteConnectivityScanUseCase: EstimoteConnectivityScanUseCase,
                               estimoteNearableScanUseCase: EstimoteNearableScanUseCase,
                               estimoteUwbScanUseCase: EstimoteUwbScanUseCase,
                               estimoteMirrorScanUseCase: EstimoteMirrorScanUseCase,
                               estimoteTelemetryAV0ScanUseCase: EstimoteTelemetryAV0ScanUseCase,
                               estimoteTelemetryAV1ScanUseCase: EstimoteTelemetryAV1ScanUseCase,
                               estimoteTelemetryAV2ScanUseCase: EstimoteTelemetryAV2ScanUseCase,
                               estimoteTelemetryBV0ScanUseCase: EstimoteTelemetryBV0ScanUseCase,
                               estimoteTelemetryBV1ScanUseCase: EstimoteTelemetryBV1ScanUseCase,
                               estimoteTelemetryBV2ScanUseCase: EstimoteTelemetryBV2ScanUseCase,
                               estimoteTelemetryFullScanUseCase: EstimoteTelemetryFullScanUseCase,
                               estimoteSecureScanUseCase: EstimoteSecureScanUseCase,
                               estimoteRescueScanUseCase: EstimoteRescueScanUseCase,
                               estimoteConnectivityIBeaconScanUseCase: EstimoteConnectivityIBeaconScanUseCase,
                               estimoteRemoteLocationScanUseCase: EstimoteRemoteLocationScanUseCase): PacketProvider =
            EstimotePacketProvider(iBeaconScanUseCase, eddystoneUidScanUseCase, estimoteLocationScanUseCase,
                    estimoteMeshScanUseCase, estimoteConnectivityScanUseCase, estimoteConnectivityIBeaconScanUseCase,
                    estimoteNearableScanUseCase, estimoteUwbScanUseCase, estimoteMirrorScanUseCase,
                    estimoteTelemetryAV0ScanUseCase, estimoteTelemetryAV1ScanUseCase,
                    estimoteTelemetryAV2ScanUseCase, estimoteTelemetryBV0ScanUseCase,
                    estimoteTelemetryBV1ScanUseCase, estimoteTelemetryBV2ScanUseCase,
                    estimoteTelemetryFullScanUseCase, estimoteSecureScanUseCase, estimoteRescueScanUseCase,
                    estimoteRemoteLocationScanUseCase)
}
