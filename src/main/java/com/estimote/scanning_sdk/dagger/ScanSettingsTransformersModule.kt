/*
 * Dagger module that supplies two scoped objects: the visitor that turns scan settings into a list
 * of Android ScanFilters, and the ScanSettingsTransformerProvider. The filter visitor is a
 * DefaultScanFiltersTransformer built from nine per-packet-type transformers. Each receives its
 * own new HardwareFilterBuilderFactory, and all but the iBeacon one also get their own
 * ServicesUuidConfig. The module's constructor values go straight to the settings transformer
 * provider. ScannerModule takes both provided objects as inputs to its scanner factory.
 */
package com.estimote.scanning_sdk.dagger

import android.bluetooth.le.ScanFilter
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
import com.estimote.scanning_sdk.settings.ScanSettingsVisitor
import dagger.Module
import dagger.Provides

/**
 * Because the module has constructor arguments, Dagger cannot create it itself, so the component
 * must be given an instance built with the API version and manufacturer id.
 */
@Module
internal class ScanSettingsTransformersModule(
    private val androidApiVersion: Int,
    private val manufacturerId: String
) {

    /**
     * With the SDK scope, the component builds this composite once and then returns that same
     * instance to every consumer, such as the scanner factory.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideEstimoteSettingsToFilterTransformer(): ScanSettingsVisitor<List<ScanFilter>> {
        // None of the sub-transformers share builder factories or UUID configs; each call below
        // creates fresh ones. The iBeacon transformer is the only one built without a
        // ServicesUuidConfig.
        return DefaultScanFiltersTransformer(
            ToIBeaconFilterTransformer(HardwareFilterBuilderFactory()),
            ToEddystoneFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig()),
            ToEstimoteTelemetryFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig()),
            ToEstimoteLocationFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig()),
            ToEstimoteMeshFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig()),
            ToMirrorFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig()),
            ToUwbFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig()),
            ToNearableFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig()),
            ToConfigurableDeviceFilterTransformer(HardwareFilterBuilderFactory(), ServicesUuidConfig())
        )
    }

    /**
     * Also scoped, so the API version and manufacturer id are fixed for the component's lifetime.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideScanSettingsTransformerProvider(): ScanSettingsTransformerProvider {
        return ScanSettingsTransformerProvider(
            androidApiVersion,
            manufacturerId
        )
    }
}
