/*
 * Hands out trigger scan launchers for Estimote Location and Estimote Connectivity detection. Each
 * launcher wraps a TriggerUseCase built from the same nullable Bluetooth adapter and the same two
 * settings visitors. The class keeps no other state, so the two methods can be called in any order
 * and any number of times.
 */
package com.estimote.scanning_sdk.api

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings

import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEstimoteConnectivityTriggerScanLauncher
import com.estimote.scanning_sdk.api.scan_launchers.SimpleEstimoteLocationTriggerScanLauncher
import com.estimote.scanning_sdk.api.use_cases.TriggerUseCase
import com.estimote.scanning_sdk.settings.ScanSettingsVisitor

class EstimoteBluetoothBackgroundTriggerConfigurator(
        private val adapter: BluetoothAdapter?,
        scanSettingsTransformer: ScanSettingsVisitor<ScanSettings>,
        scanFiltersTransformer: ScanSettingsVisitor<List<ScanFilter>>
) : BluetoothBackgroundTriggerConfigurator {

    private val scanSettingsTransformer = scanSettingsTransformer
    private val scanFiltersTransformer = scanFiltersTransformer

    override fun onEstimoteLocationDetected(): BluetoothBackgroundTriggerConfigurator.EstimoteLocationTriggerScanLauncher {
        return SimpleEstimoteLocationTriggerScanLauncher(
                TriggerUseCase(adapter, scanSettingsTransformer, scanFiltersTransformer)
        )
    }

    /**
     * Each call builds a fresh TriggerUseCase, so launchers from separate calls share the adapter
     * and visitors but no use-case instance.
     */
    override fun onEstimoteConnectivityDetected(): BluetoothBackgroundTriggerConfigurator.EstimoteConnectivityTriggerScanLauncher {
        return SimpleEstimoteConnectivityTriggerScanLauncher(
                TriggerUseCase(adapter, scanSettingsTransformer, scanFiltersTransformer)
        )
    }
}
