/*
 * Dagger module that supplies the system BluetoothManager, its adapter, and a scanner provider
 * built from that adapter. Each value feeds the next: manager, then adapter, then provider.
 */
package com.estimote.scanning_plugin.dagger

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Build
import com.estimote.scanning_plugin.packet_provider.scanner.BluetoothLeScannerProvider
import dagger.Module
import dagger.Provides

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
@Module
internal class BluetoothModule(private val applicationContext: Context) {

    @EstimoteScanningSdkScope
    @Provides
    fun providesBluetoothManager(): BluetoothManager {
        // SDK 18+
        return applicationContext.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    }

    /**
     * The adapter is nullable because the manager returns none on devices without Bluetooth; every
     * consumer must handle null.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun providesBluetoothAdapter(bluetoothManager: BluetoothManager): BluetoothAdapter? {
        // SDK 18+
        return bluetoothManager.adapter
    }

    @EstimoteScanningSdkScope
    @Provides
    // SDK 21+
    fun providesBluetoothLeScanner(bluetoothAdapter: BluetoothAdapter?): BluetoothLeScannerProvider {
        // The possibly null adapter is passed on unchanged.
        return BluetoothLeScannerProvider(bluetoothAdapter)
    }
}
