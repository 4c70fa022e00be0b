package com.estimote.scanning_sdk.packet_provider.scanner

import android.annotation.TargetApi
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import com.estimote.scanning_sdk.settings.ScanSettingsVisitor

import io.reactivex.Observable

/**
 * The EstimoteScanner responsible for scanning Bluetooth Low Energy devices on Android Api >= 21
 *
 * @param bluetoothLeScanner The real Android BluetoothLeScanner
 * @param scanSettingsTransformer Transforms a [EstimoteScanSettings] to [ScanSettings]
 * @param scanFiltersTransformer Transforms a [EstimoteScanSettings] to a list of [ScanFilter]
 */
@TargetApi(21)
class PostLollipopEstimoteScanner(private val bluetoothLeScanner: BluetoothLeScanner,
                                  private val scanSettingsTransformer: ScanSettingsVisitor<ScanSettings>,
                                  private val scanFiltersTransformer: ScanSettingsVisitor<List<ScanFilter>>


) : EstimoteScanner {

    /**
     * Returns an [Observable] that produces [EstimoteScanResult]
     *
     * Per defaults: Bluetooth is scanning when an observer has subscribed and not when the
     *               [Observable] is created.
     *
     * The BluetoothScanner is responsible for filtering any [EstimoteScanResult] before it produces them.
     *
     * @param scanSettings The scans settings
     */
    @TargetApi(Build.VERSION_CODES.N)
    override fun scan(scanSettings: EstimoteScanSettings) = Observable.create<EstimoteScanResult> { emitter ->

        val scanCallback = object : ScanCallback() {

            // callbackType is not used. Every result is forwarded the same way.
            override fun onScanResult(callbackType: Int, result: ScanResult) {

                emitter.onNext(result.toEstimoteScanResult())
            }

            override fun onBatchScanResults(results: MutableList<ScanResult>) {

                // A batch is emitted one result at a time, in list order. An empty batch emits
                // nothing.
                results.forEach { emitter.onNext(it.toEstimoteScanResult()) }
            }

            override fun onScanFailed(errorCode: Int) {

                // onError ends the stream. The emitter is then disposed, which runs the
                // cancellable and stops the scan.
                emitter.onError(Exception("Bluetooth Low Energy scan failed with error code: $errorCode"))
            }
        }

        // Registered before startScan so disposal always stops the scan. stopScan matches the same
        // callback instance that startScan received.
        emitter.setCancellable {

            bluetoothLeScanner.stopScan(scanCallback)
        }

        // Filters and settings are rebuilt from the visitors on every subscription. Each
        // subscriber starts its own scan with its own callback.
        bluetoothLeScanner.startScan(
                scanSettings.accept(scanFiltersTransformer),
                scanSettings.accept(scanSettingsTransformer),
                scanCallback
        )
    }

    /**
     * Only device, rssi, timestampNanos and scanRecord are carried over.
     */
    private fun ScanResult.toEstimoteScanResult(): EstimoteScanResult =

            EstimoteScanResult(
                    device = device,
                    rssi = rssi,
                    timestampNanos = timestampNanos,
                    scanRecord = scanRecord
            )
}
