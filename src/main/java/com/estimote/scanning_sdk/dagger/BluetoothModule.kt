/*
 * Supplies the Bluetooth objects of the SDK's graph as a chain: the system BluetoothManager from
 * the application context, then its adapter, then a scanner provider wrapping that adapter, each
 * created once per component.
 */
package com.estimote.scanning_sdk.dagger

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build

import com.estimote.scanning_sdk.packet_provider.scanner.BluetoothLeScannerProvider

import dagger.Module
import dagger.Provides

@Module
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class BluetoothModule(private val applicationContext: Context) {

    @EstimoteScanningSdkScope
    @Provides
    fun providesBluetoothManager(): BluetoothManager =
        applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager

    @EstimoteScanningSdkScope
    @Provides
    fun providesBluetoothAdapter(bluetoothManager: BluetoothManager): BluetoothAdapter? =
        bluetoothManager.adapter

    @EstimoteScanningSdkScope
    @Provides
    fun providesBluetoothLeScanner(bluetoothAdapter: BluetoothAdapter?): BluetoothLeScannerProvider {
        return BluetoothLeScannerProvider(bluetoothAdapter)
    }
}
