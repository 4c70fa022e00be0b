/*
 * Builds the background trigger configurator for the SDK graph from three inputs: the possibly
 * null Bluetooth adapter, the scan settings transformer held by ScanSettingsTransformerProvider,
 * and a composite filter transformer assembled by hand from nine transformers. Because the method
 * is scoped, the configurator and every transformer inside it exist once per component and are
 * shared by everything that asks for BluetoothBackgroundTriggerConfigurator.
 */
package com.estimote.scanning_sdk.dagger

import android.bluetooth.BluetoothAdapter

import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator
import com.estimote.scanning_sdk.api.EstimoteBluetoothBackgroundTriggerConfigurator
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.DefaultScanFiltersTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.HardwareFilterBuilderFactory
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ServicesUuidConfig
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToConfigurableDeviceFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToEddystoneFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToEstimoteLocationFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToEstimoteMeshFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToEstimoteTelemetryFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToIBeaconFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToMirrorFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToNearableFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.filter_transformers.ToUwbFilterTransformer
import com.estimote.scanning_sdk.packet_provider.scanner.settings_transformers.ScanSettingsTransformerProvider

import dagger.Module
import dagger.Provides

@Module
class BluetoothTriggerModule {

    @EstimoteScanningSdkScope
    @Provides
    fun providesBluetoothTriggerConfigurator(
        adapter: BluetoothAdapter?,
        scanSettingsTransformerProvider: ScanSettingsTransformerProvider
    ): BluetoothBackgroundTriggerConfigurator {
        return EstimoteBluetoothBackgroundTriggerConfigurator(
            bluetoothAdapter = adapter,
            scanSettingsTransformer = scanSettingsTransformerProvider.transformer,
            scanFiltersTransformer = DefaultScanFiltersTransformer(
                ToIBeaconFilterTransformer(HardwareFilterBuilderFactory()),
                ToEddystoneFilterTransformer(
                    HardwareFilterBuilderFactory(),
                    ServicesUuidConfig()
                ),
                ToEstimoteTelemetryFilterTransformer(
                    HardwareFilterBuilderFactory(),
                    ServicesUuidConfig()
                ),
                ToEstimoteLocationFilterTransformer(
                    HardwareFilterBuilderFactory(),
                    ServicesUuidConfig()
                ),
                ToEstimoteMeshFilterTransformer(
                    HardwareFilterBuilderFactory(),
                    ServicesUuidConfig()
                ),
                ToMirrorFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig()),
                ToUwbFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig()),
                ToNearableFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig()),
                ToConfigurableDeviceFilterTransformer(
                    HardwareFilterBuilderFactory(),
                    ServicesUuidConfig()
                )
            )
        )
    }
}
