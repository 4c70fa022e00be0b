/*
 * Chooses, once per scanning-SDK component, how scan settings become Android BLE scan filters and
 * which settings transformer applies, based on what the Bluetooth adapter reports. When the
 * adapter supports offloaded hardware filtering, settings are visited by a composite of thirteen
 * per-format filter transformers that share one ServicesUuidConfig; otherwise
 * NoScanFiltersTransformer is used. The API level and manufacturer given to the constructor,
 * together with the adapter's batching support, go to ScanSettingsTransformerProvider.
 */
package com.estimote.scanning_plugin.dagger

import android.annotation.TargetApi
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanFilter
import android.os.Build

import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.DefaultScanFiltersTransformer
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.HardwareFilterBuilderFactory
import com.estimote.scanning_plugin.packet_provider.scanner.filter_transformers.NoScanFiltersTransformer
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
import com.estimote.scanning_plugin.settings.ScanSettingsVisitor

import dagger.Module
import dagger.Provides

/**
 * Dagger.kt builds this with Build.VERSION.SDK_INT and Build.MANUFACTURER, so both values describe
 * the running device.
 */
@Module
class ScanSettingsTransformersModule(private val androidApiVersion: Int,
                                     private val manufacturerId: String) {

    /**
     * Scoped, so the twelve filter transformers that take a ServicesUuidConfig all receive the
     * same instance.
     */
    @Provides
    @EstimoteScanningSdkScope
    fun provideServicesUuidConfig() = ServicesUuidConfig()

    @Provides
    @EstimoteScanningSdkScope
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun provideEstimoteSettingsToFilterTransformer(
            bluetoothAdapter: BluetoothAdapter?,
            servicesUuidConfig: ServicesUuidConfig
    ): ScanSettingsVisitor<out List<ScanFilter>> {
        // The == true comparison turns both a null adapter and an unsupported one into false. For
        // example, on a device without Bluetooth, null?.isOffloadedFilteringSupported is null,
        // null == true is false, and the else branch yields NoScanFiltersTransformer.
        return if (bluetoothAdapter?.isOffloadedFilteringSupported == true) {
            // Each per-format transformer gets its own new HardwareFilterBuilderFactory; only the
            // iBeacon one is built without the ServicesUuidConfig.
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
        } else {
            // Chosen whenever hardware filtering is unsupported or the adapter is null.
            NoScanFiltersTransformer()
        }
    }

    /**
     * The batching flag falls back to false when the adapter is null, so the provider receives
     * true only if the adapter exists and reports offloaded scan batching. Because the binding is
     * scoped, the provider, and with it these three values, stays fixed for the component's
     * lifetime.
     */
    @Provides
    @EstimoteScanningSdkScope
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun provideScanSettingsTransformerProvider(
            bluetoothAdapter: BluetoothAdapter?
    ) = ScanSettingsTransformerProvider(
            androidApiVersion,
            manufacturerId,
            bluetoothAdapter?.isOffloadedScanBatchingSupported ?: false
    )
}
