/*
 * Starts a Bluetooth LE scan whose results are delivered through a PendingIntent. The filters and
 * the scan settings are both derived from the caller's settings object through two visitors. It
 * returns a handle that stops that scan and cancels the intent.
 */
package com.estimote.scanning_plugin.api.use_cases

import android.annotation.TargetApi
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.os.Build
import com.estimote.internal_plugins_api.scanning.ScanHandler
import com.estimote.scanning_plugin.settings.EstimoteScanSettings
import com.estimote.scanning_plugin.settings.ScanSettingsVisitor

internal class TriggerUseCase<SETTINGS_TYPE : EstimoteScanSettings>(
        private val bluetoothAdapter: BluetoothAdapter?,
        private val scanSettingsTransformer: ScanSettingsVisitor<ScanSettings>,
        scanFiltersTransformer: ScanSettingsVisitor<List<ScanFilter>>
) {

    private val scanFiltersTransformer: ScanSettingsVisitor<List<ScanFilter>> = scanFiltersTransformer

    @TargetApi(Build.VERSION_CODES.O)
    fun run(pendingIntent: PendingIntent?, settings: SETTINGS_TYPE): ScanHandler {
        // If the adapter or its LE scanner is null, for example with Bluetooth off, no scan
        // starts, yet a handler is still returned.
        bluetoothAdapter?.bluetoothLeScanner?.let {
            it.startScan(
                    settings.accept(scanFiltersTransformer),
                    settings.accept(scanSettingsTransformer),
                    pendingIntent
            )
        }
        return object : ScanHandler {
            override fun stop() {
                bluetoothAdapter?.bluetoothLeScanner?.stopScan(pendingIntent)
                // This runs even when no scanner was available to stop, so stop always releases
                // the intent.
                pendingIntent?.cancel()
            }
        }
    }
}
