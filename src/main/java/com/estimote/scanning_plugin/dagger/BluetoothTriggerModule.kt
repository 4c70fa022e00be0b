/*
 * Dagger module that assembles the configurator for background Bluetooth triggers. It combines
 * three things: the possibly null adapter, the settings transformer from
 * ScanSettingsTransformerProvider, and a DefaultScanFiltersTransformer holding one filter
 * transformer per supported packet type. Each of the thirteen per-type transformers gets its own
 * new HardwareFilterBuilderFactory. All of them except the iBeacon one also receive the same
 * injected ServicesUuidConfig.
 */
package com.estimote.scanning_plugin.dagger

import android.bluetooth.BluetoothAdapter
import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator
import com.estimote.scanning_plugin.api.EstimoteBluetoothBackgroundTriggerConfigurator
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.DefaultScanFiltersTransformer
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.HardwareFilterBuilderFactory
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ServicesUuidConfig
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ToConfigurableDeviceFilterTransformer
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ToEddystoneFilterTransformer
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ToEstimoteLocationFilterTransformer
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ToEstimoteMeshFilterTransformer
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ToEstimoteRescueFilterTransformer
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ToEstimoteSecureFilterTransformers
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ToEstimoteTelemetryFilterTransformer
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ToIBeaconFilterTransformer
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ToLteBeaconFilterTransformer
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ToMirrorFilterTransformer
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ToNearableFilterTransformer
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ToRemoteLocationFilterTransformer
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.ToUwbFilterTransformer
import com.estimote.scanning_plugin.packet_provider.scanner.settings_transformers.ScanSettingsTransformerProvider
import dagger.Module
import dagger.Provides

@Module
internal class BluetoothTriggerModule {

    /**
     * Depends on the same nullable BluetoothAdapter that BluetoothModule provides; the
     * configurator receives it as is, so a device without Bluetooth still yields a configurator.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun providesBluetoothTriggerConfigurator(adapter: BluetoothAdapter?,
                                             scanSettingsTransformerProvider: ScanSettingsTransformerProvider,
                                             servicesUuidConfig: ServicesUuidConfig): BluetoothBackgroundTriggerConfigurator {
        // Only the adapter, the settings transformer provider and the UUID config are injected;
        // the filter transformers are constructed here. Supporting a new packet type in background
        // triggers therefore means adding its transformer to this argument list. The settings
        // transformer is fetched through getTransformer() each time this provider method runs.
        return EstimoteBluetoothBackgroundTriggerConfigurator(
                adapter,
                scanSettingsTransformerProvider.getTransformer(),
                DefaultScanFiltersTransformer(
                        ToIBeaconFilterTransformer(HardwareFilterBuilderFactory()),
                        ToEddystoneFilterTransformer(HardwareFilterBuilderFactory(), servicesUuidConfig),
                        ToEstimoteTelemetryFilterTransformer(HardwareFilterBuilderFactory(), servicesUuidConfig),
                        ToEstimoteLocationFilterTransformer(HardwareFilterBuilderFactory(), servicesUuidConfig),
                        ToEstimoteMeshFilterTransformer(HardwareFilterBuilderFactory(), servicesUuidConfig),
                        ToMirrorFilterTransformer(HardwareFilterBuilderFactory(), servicesUuidConfig),
                        ToUwbFilterTransformer(HardwareFilterBuilderFactory(), servicesUuidConfig),
                        ToNearableFilterTransformer(HardwareFilterBuilderFactory(), servicesUuidConfig),
                        ToConfigurableDeviceFilterTransformer(HardwareFilterBuilderFactory(), servicesUuidConfig),
                        ToEstimoteSecureFilterTransformers(HardwareFilterBuilderFactory(), servicesUuidConfig),
                        ToEstimoteRescueFilterTransformer(HardwareFilterBuilderFactory(), servicesUuidConfig),
                        ToLteBeaconFilterTransformer(HardwareFilterBuilderFactory(), servicesUuidConfig),
                        ToRemoteLocationFilterTransformer(HardwareFilterBuilderFactory(), servicesUuidConfig)
                )
        )
    }
}
