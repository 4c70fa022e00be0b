/*
 * Gets the LE scanner from a Bluetooth adapter that may be absent, returning null when the adapter
 * is null or exposes no scanner.
 */
package com.estimote.scanning_plugin.packet_provider.scanner

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.os.Build

class BluetoothLeScannerProvider(private val bluetoothAdapter: BluetoothAdapter?) {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun createLeScanner(): BluetoothLeScanner? {
        return bluetoothAdapter?.bluetoothLeScanner
    }
}
