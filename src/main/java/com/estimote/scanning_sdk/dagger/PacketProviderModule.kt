/*
 * Binds PacketProvider to an EstimotePacketProvider built from fifteen scan use cases that Dagger
 * resolves from the rest of the graph. The method only forwards them, so any handling of packets
 * lives in EstimotePacketProvider and the use cases themselves.
 */
package com.estimote.scanning_sdk.dagger

import com.estimote.scanning_sdk.packet_provider.EstimotePacketProvider
import com.estimote.scanning_sdk.packet_provider.PacketProvider
import com.estimote.scanning_sdk.packet_provider.use_cases.EddystoneUidScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteConnectivityScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteLocationScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteMeshScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteMirrorScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteNearableScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryAV0ScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryAV1ScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryAV2ScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryBV0ScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryBV1ScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryBV2ScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteTelemetryFullScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteUwbScanUseCase
import com.estimote.scanning_sdk.packet_provider.use_cases.IBeaconScanUseCase

import dagger.Module
import dagger.Provides

@Module
class PacketProviderModule {

    /**
     * Scoped, so every injection site in one component receives the same EstimotePacketProvider
     * and, through it, the same use case objects it was built with.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun providesPacketProvider(
        iBeaconScanUseCase: IBeaconScanUseCase,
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
        estimoteTelemetryFullScanUseCase: EstimoteTelemetryFullScanUseCase
    ): PacketProvider = EstimotePacketProvider(
        iBeaconScanUseCase = iBeaconScanUseCase,
        eddystoneUidScanUseCase = eddystoneUidScanUseCase,
        estimoteLocationScanUseCase = estimoteLocationScanUseCase,
        estimoteMeshScanUseCase = estimoteMeshScanUseCase,
        estimoteConnectivityScanUseCase = estimoteConnectivityScanUseCase,
        estimoteNearableScanUseCase = estimoteNearableScanUseCase,
        estimoteUwbScanUseCase = estimoteUwbScanUseCase,
        estimoteMirrorScanUseCase = estimoteMirrorScanUseCase,
        estimoteTelemetryAV0ScanUseCase = estimoteTelemetryAV0ScanUseCase,
        estimoteTelemetryAV1ScanUseCase = estimoteTelemetryAV1ScanUseCase,
        estimoteTelemetryAV2ScanUseCase = estimoteTelemetryAV2ScanUseCase,
        estimoteTelemetryBV0ScanUseCase = estimoteTelemetryBV0ScanUseCase,
        estimoteTelemetryBV1ScanUseCase = estimoteTelemetryBV1ScanUseCase,
        estimoteTelemetryBV2ScanUseCase = estimoteTelemetryBV2ScanUseCase,
        estimoteTelemetryFullScanUseCase = estimoteTelemetryFullScanUseCase
    )
}
