package com.estimote.internal_plugins_api.scanning

import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Entry point for foreground Bluetooth scans. Each method returns a new launcher for one packet
 * type; configure it and call start to begin scanning.
 */
interface BluetoothScanner {

    fun beaconScan(): BeaconScannerScanLauncher

    fun estimoteLocationScan(): EstimoteLocationScannerScanLauncher

    fun eddystoneUidScan(): EddystoneUidScannerScanLauncher

    fun estimoteMeshScan(): EstimoteMeshScannerScanLauncher

    fun estimoteConnectivityScan(): EstimoteConnectivityScannerScanLauncher

    fun estimoteNearableScan(): EstimoteNearablesScannerScanLauncher

    fun estimoteUwbScan(): EstimoteUwbScannerScanLauncher

    fun estimoteMirrorScan(): EstimoteMirrorScannerScanLauncher

    fun estimoteTelemetryFrameAScan(): EstimoteTelemetryFrameAScannerScanLauncher

    fun estimoteTelemetryFrameBScan(): EstimoteTelemetryFrameBScannerScanLauncher

    fun estimoteTelemetryFullScan(): EstimoteTelemetryFullScannerScanLauncher

    fun estimoteSecureScan(): EstimoteSecureScannerScanLauncher

    fun estimoteRescueScan(): EstimoteRescueScannerScanLauncher

    fun estimoteRemoteLocationScan(): EstimoteRemoteLocationScannerScanLauncher

    /**
     * Configures and starts a scan for packets of one type.
     */
    interface ScannerScanLauncher<PACKET_TYPE> : ScanConfigurator<PACKET_TYPE, ScannerScanLauncher<PACKET_TYPE>>,
            ScanLauncher {

        /**
         * Called with every packet found.
         */
        fun withOnPacketFoundAction(onPacketFound: (PACKET_TYPE) -> Unit): ScannerScanLauncher<PACKET_TYPE>

        /**
         * Called once when the scan fails; the scan ends then.
         */
        fun withOnScanErrorAction(onErrorOccurred: (Throwable) -> Unit): ScannerScanLauncher<PACKET_TYPE>

        /**
         * Ends the scan with an error when no packet arrives within the given time. 0 means none.
         */
        fun withTimeout(timeoutValue: Long, timeoutUnit: TimeUnit): ScannerScanLauncher<PACKET_TYPE>
    }

    /**
     * Scans for iBeacon packets, optionally only those with the given UUID, major and minor.
     */
    interface BeaconScannerScanLauncher : ScannerScanLauncher<Beacon> {
        fun withUuid(uuid: UUID): BeaconScannerScanLauncher
        fun withMajor(major: Short): BeaconScannerScanLauncher
        fun withMinor(minor: Short): BeaconScannerScanLauncher
    }

    interface EddystoneUidScannerScanLauncher : ScannerScanLauncher<EddystoneUid>

    interface EstimoteLocationScannerScanLauncher : ScannerScanLauncher<EstimoteLocation>

    interface EstimoteConnectivityScannerScanLauncher : ScannerScanLauncher<EstimoteConnectivity>

    interface EstimoteMeshScannerScanLauncher : ScannerScanLauncher<EstimoteMesh>

    interface EstimoteMirrorScannerScanLauncher : ScannerScanLauncher<EstimoteMirror>

    interface EstimoteNearablesScannerScanLauncher : ScannerScanLauncher<EstimoteNearable>

    interface EstimoteUwbScannerScanLauncher : ScannerScanLauncher<EstimoteUwb>

    interface EstimoteTelemetryFrameAScannerScanLauncher : ScannerScanLauncher<EstimoteTelemetryFrameA>

    interface EstimoteTelemetryFrameBScannerScanLauncher : ScannerScanLauncher<EstimoteTelemetryFrameB>

    interface EstimoteTelemetryFullScannerScanLauncher : ScannerScanLauncher<EstimoteTelemetryFull>

    interface EstimoteLteBeaconScannerScanLauncher : ScannerScanLauncher<EstimoteLteBeacon>

    interface EstimoteSecureScannerScanLauncher : ScannerScanLauncher<EstimoteSecure>

    interface EstimoteRescueScannerScanLauncher : ScannerScanLauncher<EstimoteRescue>

    interface EstimoteRemoteLocationScannerScanLauncher : ScannerScanLauncher<EstimoteRemoteLocation>
}
