/*
 * Dagger module that assembles the scanner and the antenna bias correction. The scanner factory
 * combines the BLE scanner provider with the settings transformer provider and filter visitor from
 * ScanSettingsTransformersModule. Dagger must build that factory before the scanner, which the
 * factory then creates for the module's Android version. The bias correction is looked up from the
 * manufacturer id and device model.
 */
package com.estimote.scanning_sdk.dagger

import android.bluetooth.le.ScanFilter
import com.estimote.scanning_sdk.packet_provider.antenna_bias.AntennaBiasCorrection
import com.estimote.scanning_sdk.packet_provider.antenna_bias.AntennaBiasCorrectionFactory
import com.estimote.scanning_sdk.packet_provider.scanner.BluetoothLeScannerProvider
import com.estimote.scanning_sdk.packet_provider.scanner.EstimoteScannerFactory
import com.estimote.scanning_sdk.packet_provider.scanner.ScannerFactory
import com.estimote.scanning_sdk.packet_provider.scanner.settings_transformers.ScanSettingsTransformerProvider
import com.estimote.scanning_sdk.packet_provider.use_cases.EstimoteScanner
import com.estimote.scanning_sdk.settings.ScanSettingsVisitor
import dagger.Module
import dagger.Provides

/**
 * These three values are set when the component is built and stay fixed for every object this
 * module provides.
 */
@Module
internal class ScannerModule(
    private val androidVersion: Int,
    private val manufacturerId: String,
    private val deviceModel: String,
) {

    @EstimoteScanningSdkScope
    @Provides
    fun provideScannerFactory(
        bluetoothLeScannerProvider: BluetoothLeScannerProvider,
        scanSettingsTransformerProvider: ScanSettingsTransformerProvider,
        scanFiltersTransformer: ScanSettingsVisitor<List<ScanFilter>>
    ): ScannerFactory {
        return EstimoteScannerFactory(
            bluetoothLeScannerProvider,
            scanSettingsTransformerProvider,
            scanFiltersTransformer
        )
    }

    @EstimoteScanningSdkScope
    @Provides
    fun provideScanner(scannerFactory: ScannerFactory): EstimoteScanner {
        // The version-dependent choice of scanner happens inside the factory. Because this method
        // is scoped, that choice is made only once per component.
        return scannerFactory.create(androidVersion)
    }

    @EstimoteScanningSdkScope
    @Provides
    fun provideAntennaBiasCorrectionFactory(): AntennaBiasCorrection {
        // Returns the correction itself, not a factory. The factory object exists only for this
        // lookup by manufacturer and model.
        return AntennaBiasCorrectionFactory().getAntennaBiasForDevice(manufacturerId, deviceModel)
    }

}
