/*
 * Offers one scan method per beacon packet kind. Each method returns a launcher that wraps a
 * ScanUseCase, which pairs the shared packet-provider factory with the scan function for that
 * kind. This class only stores the factory and passes it on; it never invokes it itself. Every
 * call builds a new use case and launcher, so the results of separate calls share nothing but that
 * factory.
 */
package com.estimote.scanning_sdk.api

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.scanning_sdk.api.scan_launchers.SimpleBeaconScannerScanLauncher
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEddystoneUidScannerScanLauncher
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEstimoteConnectivityScannerScanLauncher
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEstimoteLocationScannerScanLauncher
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEstimoteMeshScannerScanLauncher
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEstimoteMirrorScannerScanLauncher
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEstimoteNearableScannerScanLauncher
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEstimoteTelemetryFrameAScannerScanLauncher
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEstimoteTelemetryFrameBScannerScanLauncher
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEstimoteTelemetryFullScannerScanLauncher
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEstimoteUwbScannerScanLauncher
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.packet_provider.PacketProvider

import io.reactivex.Observable

/**
 * Bluetooth scanner that finds all types of beacon packets.
 * @param packetProvider Supply a packet provider as input for the scans.
 */
class EstimoteBluetoothScanner(packetProvider: () -> Observable<PacketProvider>) :
        BluetoothScanner {

    /**
     * Stored as a function rather than an Observable, so every ScanUseCase receives the same
     * factory. In EstimoteBluetoothScannerFactory, one such factory starts and binds a foreground
     * service, and the other wraps an already injected provider in Observable.just.
     */
    private val packetProvider = packetProvider

    /**
     * Every scan method follows this same shape and differs only in its scan function and launcher
     * type. Adding a packet kind therefore means adding a matching scan function and launcher
     * pair.
     */
    override fun beaconScan(): SimpleBeaconScannerScanLauncher =
            SimpleBeaconScannerScanLauncher(ScanUseCase(
                    packetProvider,
                    BeaconScannerScanFunction()
            ))

    override fun estimoteLocationScan(): SimpleEstimoteLocationScannerScanLauncher =
            SimpleEstimoteLocationScannerScanLauncher(ScanUseCase(
                    packetProvider,
                    EstimoteLocationScannerScanFunction()
            ))

    override fun eddystoneUidScan(): SimpleEddystoneUidScannerScanLauncher =
            SimpleEddystoneUidScannerScanLauncher(ScanUseCase(
                    packetProvider,
                    EddystoneUidScannerScanFunction()
            ))

    override fun estimoteMeshScan(): SimpleEstimoteMeshScannerScanLauncher =
            SimpleEstimoteMeshScannerScanLauncher(ScanUseCase(
                    packetProvider,
                    EstimoteMeshScannerScanFunction()
            ))

    override fun estimoteConnectivityScan(): SimpleEstimoteConnectivityScannerScanLauncher =
            SimpleEstimoteConnectivityScannerScanLauncher(ScanUseCase(
                    packetProvider,
                    EstimoteConnectivityScannerScanFunction()
            ))

    override fun estimoteNearableScan(): SimpleEstimoteNearableScannerScanLauncher =
            SimpleEstimoteNearableScannerScanLauncher(ScanUseCase(
                    packetProvider,
                    EstimoteNearableScannerScanFunction()
            ))

    override fun estimoteUwbScan(): SimpleEstimoteUwbScannerScanLauncher =
            SimpleEstimoteUwbScannerScanLauncher(ScanUseCase(
                    packetProvider,
                    EstimoteUwbScannerScanFunction()
            ))

    override fun estimoteMirrorScan(): SimpleEstimoteMirrorScannerScanLauncher =
            SimpleEstimoteMirrorScannerScanLauncher(ScanUseCase(
                    packetProvider,
                    EstimoteMirrorScannerScanFunction()
            ))

    /**
     * Telemetry has three separate scans, frame A, frame B and full, each with its own scan
     * function and launcher type.
     */
    override fun estimoteTelemetryFrameAScan(): SimpleEstimoteTelemetryFrameAScannerScanLauncher =
            SimpleEstimoteTelemetryFrameAScannerScanLauncher(ScanUseCase(
                    packetProvider,
                    EstimoteTelemetryFrameAScannerScanFunction()
            ))

    override fun estimoteTelemetryFrameBScan(): SimpleEstimoteTelemetryFrameBScannerScanLauncher =
            SimpleEstimoteTelemetryFrameBScannerScanLauncher(ScanUseCase(
                    packetProvider,
                    EstimoteTelemetryFrameBScannerScanFunction()
            ))

    /**
     * Like the other methods, this one builds a new ScanUseCase on each call rather than caching
     * one.
     */
    override fun estimoteTelemetryFullScan(): SimpleEstimoteTelemetryFullScannerScanLauncher =
            SimpleEstimoteTelemetryFullScannerScanLauncher(ScanUseCase(
                    packetProvider,
                    EstimoteTelemetryFullScannerScanFunction()
            ))
}
