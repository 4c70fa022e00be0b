/*
 * Hands out background Bluetooth trigger launchers for Estimote Location and Estimote Connectivity
 * packets. Each of the two methods builds a fresh TriggerUseCase from the same adapter, scan
 * settings transformer and scan filters transformer, then wraps it in its own launcher type. The
 * configurator holds no other state, so calls may come in any order and each returns an
 * independent launcher.
 */
package com.estimote.scanning_plugin.api

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings

import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator
import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator.EstimoteConnectivityTriggerScanLauncher
import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator.EstimoteLocationTriggerScanLauncher
import com.estimote.scanning_plugin.api.scan_launchers.SimpleEstimoteConnectivityTriggerScanLauncher
import com.estimote.scanning_plugin.api.scan_launchers.SimpleEstimoteLocationTriggerScanLauncher
import com.estimote.scanning_plugin.api.use_cases.TriggerUseCase
import com.estimote.scanning_plugin.settings.ScanSettingsVisitor

class EstimoteBluetoothBackgroundTriggerConfigurator(private val adapter: BluetoothAdapter?,
                                                     private val scanSettingsTransformer: ScanSettingsVisitor<ScanSettings>,
                                                     scanFiltersTransformer: ScanSettingsVisitor<List<ScanFilter>>) : BluetoothBackgroundTriggerConfigurator {
    /**
     * Kept as a property so both launcher methods can pass the same filters transformer on to
     * their use cases.
     */
    private val scanFiltersTransformer: ScanSettingsVisitor<List<ScanFilter>> = scanFiltersTransformer

    override fun onEstimoteLocationDetected(): EstimoteLocationTriggerScanLauncher {
        return SimpleEstimoteLocationTriggerScanLauncher(
                TriggerUseCase(adapter,
                        scanSettingsTransformer,
                        scanFiltersTransformer))
    }

    /**
     * Built the same way as the location variant; only the launcher type differs, so a change to
     * the use case arguments has to be made in both methods.
     */
    override fun onEstimoteConnectivityDetected(): EstimoteConnectivityTriggerScanLauncher {
        return SimpleEstimoteConnectivityTriggerScanLauncher(
                TriggerUseCase(adapter,
                        scanSettingsTransformer,
                        scanFiltersTransformer))
    }
}
