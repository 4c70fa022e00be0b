/*
 * Adapts the Android Bluetooth LE scanner to an RxJava Observable of EstimoteScanResult. Each
 * subscription builds its own ScanCallback and turns the EstimoteScanSettings into a filter list
 * and ScanSettings by passing the two injected visitors to accept. It then starts the scan with
 * that callback. Every single or batched ScanResult is mapped and emitted, while a scan failure or
 * an IllegalStateException from startScan ends the stream with an error. Disposal stops the scan
 * with the same callback instance, and a failure to stop is only logged.
 */
package com.estimote.scanning_plugin.packet_provider.scanner

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Build

import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanner
import com.estimote.scanning_plugin.settings.EstimoteScanSettings
import com.estimote.scanning_plugin.settings.ScanSettingsVisitor
import com.wafel.skald.api.SkaldLogger
import com.wafel.skald.api.createLogger

import io.reactivex.Observable

/**
 * [EstimoteScanner] implementation that uses [BluetoothLeScanner] to scan for Estimote Beacons.
 *
 * [BluetoothLeScanner.startScan] and [BluetoothLeScanner.stopScan] throw [IllegalStateException]
 * when the Bluetooth adapter is not turned on, this is thus handled by [catchBluetoothErrors].
 *
 * Scanning is stopped when the subscription to the returned [Observable] is disposed.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class PostLollipopEstimoteScanner(
    private val bluetoothLeScanner: BluetoothLeScanner,
    private val scanSettingsTransformer: ScanSettingsVisitor<ScanSettings>,
    scanFiltersTransformer: ScanSettingsVisitor<List<ScanFilter>>
) : EstimoteScanner {

    private val scanFiltersTransformer = scanFiltersTransformer

    private val logger: SkaldLogger = createLogger(javaClass)

    @TargetApi(Build.VERSION_CODES.N)
    override fun scan(scanSettings: EstimoteScanSettings): Observable<EstimoteScanResult> {
        // Observable.create defers all work to subscription time, so two subscribers start two
        // independent scans with separate callbacks.
        return Observable.create { emitter ->
            val callback = object : ScanCallback() {

                @SuppressLint("Override", "NewApi")
                override fun onScanResult(callbackType: Int, result: ScanResult) {
                    emitter.onNext(result.toEstimoteScanResult())
                }

                @SuppressLint("Override", "NewApi")
                override fun onBatchScanResults(results: MutableList<ScanResult>) {
                    // Batched results are flattened into one emission each, in list order; an
                    // empty batch emits nothing.
                    for (result in results) {
                        emitter.onNext(result.toEstimoteScanResult())
                    }
                }

                @SuppressLint("Override", "NewApi")
                override fun onScanFailed(errorCode: Int) {
                    // The error text carries the raw platform error code; the isDisposed check
                    // keeps an error from being sent once the subscriber has gone.
                    if (!emitter.isDisposed) emitter.onError(
                        Exception(
                            "Bluetooth Low Energy scan failed with error code: " + errorCode
                        )
                    )
                }
            }
            // Registered before startScan so that an error raised on the start path, which
            // terminates the emitter, still leads to the stop call for this callback.
            emitter.setCancellable {
                catchBluetoothErrors(
                    "Unable to stop scan while Bluetooth Adapter is not turned ON (Bluetooth is probably disabled)",
                    {
                        bluetoothLeScanner.stopScan(callback)
                    })
            }
            catchBluetoothErrors(
                "Unable to start scan while Bluetooth Adapter is not turned ON (Bluetooth is probably disabled)",
                {
                    bluetoothLeScanner.startScan(
                        scanSettings.accept(scanFiltersTransformer),
                        scanSettings.accept(scanSettingsTransformer),
                        callback
                    )
                },
                {
                    if (!emitter.isDisposed) {
                        emitter.onError(it)
                    }
                }
            )
        }
    }

    @SuppressLint("NewApi")
    private fun ScanResult.toEstimoteScanResult() =
        EstimoteScanResult(device, rssi, timestampNanos, scanRecord)

    /**
     * Runs action and turns only an IllegalStateException into a warning plus a call to
     * errorAction with a new exception holding message; other exceptions propagate unchanged. The
     * stop path relies on the default no-op errorAction, so a failed stop is only logged.
     */
    private fun catchBluetoothErrors(
        message: String,
        action: () -> Unit,
        errorAction: (Throwable) -> Unit = {}
    ) {
        try {
            action()
        } catch (e: IllegalStateException) {
            logger.warn(message)
            errorAction(IllegalStateException(message))
        }
    }
}
