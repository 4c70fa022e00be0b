/*
 * Adapts the platform BLE scanner on API 24+ to the scheduler's ScannerCallback. start builds
 * filters and scan settings from EstimoteScanParams and registers one shared ScanCallback. That
 * callback converts each single or batched result to the repackaged ScanRecord and a millisecond
 * timestamp before forwarding it. stop flushes any buffered batch results before unregistering the
 * callback. start and stop are synchronized on the instance.
 */
package com.estimote.coresdk.scanning.bluetooth.adapters

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.SystemClock

import com.estimote.coresdk.common.internal.time.SystemTime
import com.estimote.coresdk.common.internal.utils.L
import com.estimote.coresdk.scanning.bluetooth.filters.FilterList
import com.estimote.coresdk.scanning.bluetooth.settings.EstimoteScanParams
import com.estimote.coresdk.scanning.internal.DeviceUtils
import com.estimote.coresdk.scanning.scheduling.BluetoothScanScheduler

import java.util.concurrent.TimeUnit

@TargetApi(24)
internal class NougatBluetoothAdapter(private val bluetoothAdapter: BluetoothAdapter,
                                      private val bluetoothLeScanner: BluetoothLeScanner,
                                      private val timer: SystemTime,
                                      private val callback: BluetoothScanScheduler.ScannerCallback)
    : BluetoothScannerAdapter {

    /**
     * One instance is kept because startScan, flushPendingScanResults and stopScan must all
     * receive the same callback object to refer to the same scan.
     */
    private val androidScanCallback: ScanCallback = createScanCallback()
    private var lastScanParameters: EstimoteScanParams? = null
    /**
     * Set at construction and reset after each batch; it is read only for the debug log of time
     * between batches.
     */
    private var lastBatchScanTime: Long = timer.elapsedRealtime
    private var DBG = false
    private val TOO_MANY_FILTERS_ERROR = -99

    private fun createFiltersIfPossible(filterList: FilterList): List<ScanFilter> {
        // Hardware filters are used only when the adapter is on, offloaded filtering is supported
        // and DeviceUtils allows it; otherwise the empty list makes startScan report every
        // advertisement unfiltered.
        return if (isBtAdapterOff() || !bluetoothAdapter.isOffloadedFilteringSupported || !DeviceUtils.canUseHardwareFilters())
            emptyList()
        else
            filterList.filters
    }

    override fun flushBatchScan() {
        // Flushing only makes sense with offloaded batching; buffered results then arrive through
        // onBatchScanResults.
        if (isBatchScanAvailable() && androidScanCallback != null) {
            L.d("Flushing pending batch scan.")
            bluetoothLeScanner.flushPendingScanResults(androidScanCallback)
        }
    }

    override fun isBatchScanAvailable(): Boolean {
        return bluetoothAdapter.isOffloadedScanBatchingSupported
    }

    @Synchronized
    override fun start(scanParams: EstimoteScanParams): Boolean {
        lastScanParameters = scanParams
        if (isBtAdapterOff()) {
            L.d("Bluetooth is off, not starting scanning")
            return false
        }

        try {
            val filterList = scanParams.filterList
            val filters = createFiltersIfPossible(filterList)
            // Batch support is passed in so the settings can choose a non-zero report delay only
            // where the chip can buffer results.
            val scanSettings = scanParams.createScanSettings(isBatchScanAvailable())
            L.d(DBG, "Starting scan with ${filters.size} filters and $scanParams")
            bluetoothLeScanner.startScan(filters, scanSettings, androidScanCallback)
            L.d(DBG, "Started BLE scan.")
            return true

        } catch (e: Exception) {
            L.e("Bluetooth is off, not starting scanning", e)
            // Any exception from reading params, building settings or startScan is reported to the
            // scheduler as -1, and start returns false.
            callback.onError(-1)
        }
        return false
    }

    @Synchronized
    override fun stop() {
        try {
            // When Bluetooth is off, stop does nothing. Otherwise the flush comes first so batched
            // results reach the callback before it is unregistered.
            if (!isBtAdapterOff() && bluetoothAdapter.state == BluetoothAdapter.STATE_ON) {
                flushBatchScan()
                bluetoothLeScanner.stopScan(androidScanCallback)
                L.d(DBG, "Stopped BLE scan")
            }
        } catch (e: Exception) {
            // Failures are only logged, so stop never throws to its caller.
            L.wtf("BluetoothAdapter throws unexpected exception", e)
        }
    }

    override fun destroy() {
        // Destroying only stops the scan; the instance holds no other resources here.
        stop()
        L.d(DBG, "Destroyed.")
    }

    private fun createScanCallback(): ScanCallback {
        return object : ScanCallback() {

            override fun onScanResult(callbackType: Int, result: ScanResult) {
                // timestampNanos counts from boot, so 5,000,000,000 ns becomes 5000 ms.
                callback.onLeScan(result.device, result.rssi, wrap(result.scanRecord), TimeUnit.NANOSECONDS.toMillis(result.timestampNanos))
            }

            override fun onBatchScanResults(results: List<ScanResult>) {
                L.d(DBG, "BluetoothAdapter => onBatchScanResults: results = ${results.size} elapsed time = ${SystemClock.elapsedRealtime() - lastBatchScanTime}")
                // Reset after logging, so the next batch log shows the gap since this one.
                lastBatchScanTime = timer.getElapsedRealtime()
                for (result in results) {
                    callback.onLeScan(result.device, result.rssi, wrap(result.scanRecord), TimeUnit.NANOSECONDS.toMillis(result.timestampNanos))
                }
                // Signalled once per batch, after all its results, even when the batch is empty.
                callback.onScanCycleCompleted()
            }

            override fun onScanFailed(errorCode: Int) {
                L.d(DBG, "BluetoothAdapter => onScanFailed: $errorCode")
                // The platform error code is passed on unchanged, unlike start's own failures,
                // which use -1.
                callback.onError(errorCode)
            }
        }
    }

    private fun isBtAdapterOff(): Boolean {
        // The adapter counts as off while disabled or in any state other than STATE_ON, including
        // turning on or off.
        return try {
            bluetoothAdapter == null
                    || !bluetoothAdapter.isEnabled
                    || bluetoothAdapter.state != BluetoothAdapter.STATE_ON
        } catch (e: Exception) {
            // A failing adapter query is not treated as "off"
            false
        }
    }

    private fun wrap(scanRecord: ScanRecord?): com.estimote.coresdk.repackaged.android_21.ScanRecord? {
        // The advertisement is re-parsed from its raw bytes so consumers receive the repackaged
        // ScanRecord type, not the platform one.
        return com.estimote.coresdk.repackaged.android_21.ScanRecord.parseFromBytes(scanRecord?.bytes)
    }

}
