/*
 * Exposes one scan method per packet type. Each returns a new launcher around a ScanUseCase, built
 * from the shared packet provider loader and a function reference that picks one stream from the
 * PacketProvider, such as provideIBeacon or provideEstimoteMirror. The scanner keeps no state
 * besides the loader and never calls it itself; it only passes it on, so whoever constructs the
 * scanner decides where packets come from. Nothing is cached, so two calls to the same method give
 * two separate launchers and use cases.
 */
package com.estimote.scanning_plugin.api

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.scanning_plugin.api.scan_launchers.SimpleBeaconScannerScanLauncher
import com.estimote.scanning_plugin.api.scan_launchers.SimpleEddystoneUidScannerScanLauncher
import com.estimote.scanning_plugin.api.scan_launchers.SimpleEstimoteConnectivityScannerScanLauncher
import com.estimote.scanning_plugin.api.scan_launchers.SimpleEstimoteLocationScannerScanLauncher
import com.estimote.scanning_plugin.api.scan_launchers.SimpleEstimoteMeshScannerScanLauncher
import com.estimote.scanning_plugin.api.scan_launchers.SimpleEstimoteMirrorScannerScanLauncher
import com.estimote.scanning_plugin.api.scan_launchers.SimpleEstimoteNearableScannerScanLauncher
import com.estimote.scanning_plugin.api.scan_launchers.SimpleEstimoteRemoteLocationScannerScanLauncher
import com.estimote.scanning_plugin.api.scan_launchers.SimpleEstimoteRescueScannerScanLauncher
import com.estimote.scanning_plugin.api.scan_launchers.SimpleEstimoteSecureScanLauncher
import com.estimote.scanning_plugin.api.scan_launchers.SimpleEstimoteTelemetryFrameAScannerScanLauncher
import com.estimote.scanning_plugin.api.scan_launchers.SimpleEstimoteTelemetryFrameBScannerScanLauncher
import com.estimote.scanning_plugin.api.scan_launchers.SimpleEstimoteTelemetryFullScannerScanLauncher
import com.estimote.scanning_plugin.api.scan_launchers.SimpleEstimoteUwbScannerScanLauncher
import com.estimote.scanning_plugin.api.use_cases.ScanUseCase
import com.estimote.scanning_plugin.packet_provider.PacketProvider

import io.reactivex.Observable

/**
 * The loader returns an Observable of PacketProvider rather than a provider itself. The same
 * scanner code therefore works whether the caller wraps an existing provider or obtains one
 * through another component.
 */
class EstimoteBluetoothScanner(private val packetProviderLoader: () -> Observable<PacketProvider>) : BluetoothScanner {
    /**
     * The unbound reference PacketProvider::provideIBeacon is applied to whatever provider the
     * loader emits, so the packet stream is fixed here while the provider instance is not.
     */
    override fun beaconScan(): SimpleBeaconScannerScanLauncher = SimpleBeaconScannerScanLauncher(
            ScanUseCase(packetProviderLoader,
                    PacketProvider::provideIBeacon))

    /**
     * Every method from here on follows the beacon pattern, with only the launcher type and the
     * provider reference changing. Adding a packet type means adding a method of the same shape
     * with its own launcher and reference.
     */
    override fun estimoteLocationScan(): SimpleEstimoteLocationScannerScanLauncher =
            SimpleEstimoteLocationScannerScanLauncher(ScanUseCase(packetProviderLoader, PacketProvider::provideEstimoteLocation))

    override fun eddystoneUidScan(): SimpleEddystoneUidScannerScanLauncher =
            SimpleEddystoneUidScannerScanLauncher(ScanUseCase(packetProviderLoader, PacketProvider::provideEddystoneUid))

    override fun estimoteMeshScan(): SimpleEstimoteMeshScannerScanLauncher =
            SimpleEstimoteMeshScannerScanLauncher(ScanUseCase(packetProviderLoader, PacketProvider::provideEstimoteMesh))

    override fun estimoteConnectivityScan(): SimpleEstimoteConnectivityScannerScanLauncher =
            SimpleEstimoteConnectivityScannerScanLauncher(ScanUseCase(packetProviderLoader, PacketProvider::provideConnectivity))

    override fun estimoteNearableScan(): SimpleEstimoteNearableScannerScanLauncher =
            SimpleEstimoteNearableScannerScanLauncher(ScanUseCase(packetProviderLoader, PacketProvider::provideNearable))

    override fun estimoteUwbScan(): SimpleEstimoteUwbScannerScanLauncher =
            SimpleEstimoteUwbScannerScanLauncher(ScanUseCase(packetProviderLoader, PacketProvider::provideEstimoteUwb))

    override fun estimoteMirrorScan(): SimpleEstimoteMirrorScannerScanLauncher =
            SimpleEstimoteMirrorScannerScanLauncher(ScanUseCase(packetProviderLoader, PacketProvider::provideEstimoteMirror))

    /**
     * Telemetry comes in three separate streams, frame A, frame B and full, each with its own
     * method and launcher. A caller picks one of them rather than getting all three from a single
     * scan.
     */
    override fun estimoteTelemetryFrameAScan(): SimpleEstimoteTelemetryFrameAScannerScanLauncher =
            SimpleEstimoteTelemetryFrameAScannerScanLauncher(ScanUseCase(packetProviderLoader, PacketProvider::provideEstimoteTelemetryFrameA))

    override fun estimoteTelemetryFrameBScan(): SimpleEstimoteTelemetryFrameBScannerScanLauncher =
            SimpleEstimoteTelemetryFrameBScannerScanLauncher(ScanUseCase(packetProviderLoader, PacketProvider::provideEstimoteTelemetryFrameB))

    override fun estimoteTelemetryFullScan(): SimpleEstimoteTelemetryFullScannerScanLauncher =
            SimpleEstimoteTelemetryFullScannerScanLauncher(ScanUseCase(packetProviderLoader, PacketProvider::provideEstimoteTelemetryFull))

    override fun estimoteSecureScan(): SimpleEstimoteSecureScanLauncher =
            SimpleEstimoteSecureScanLauncher(ScanUseCase(packetProviderLoader, PacketProvider::provideEstimoteSecure))

    override fun estimoteRescueScan(): SimpleEstimoteRescueScannerScanLauncher =
            SimpleEstimoteRescueScannerScanLauncher(ScanUseCase(packetProviderLoader, PacketProvider::provideEstimoteRescue))

    override fun estimoteRemoteLocationScan(): SimpleEstimoteRemoteLocationScannerScanLauncher =
            SimpleEstimoteRemoteLocationScannerScanLauncher(ScanUseCase(packetProviderLoader, PacketProvider::provideEstimoteRemoteLocation))
}
