/*
 * Wires the scanning graph for Dagger: a scanner factory is built from the BLE scanner provider,
 * the settings transformer provider and the filter visitor, then turned into the EstimoteScanner
 * for the Android version given to the module. The same device values also pick an antenna bias
 * correction. Each provider is scoped, so one instance lives per component.
 */
package com.estimote.scanning_plugin.dagger

import android.bluetooth.le.ScanFilter

import com.estimote.scanning_plugin.packet_provider.antenna_bias.AntennaBiasCorrection
import com.estimote.scanning_plugin.packet_provider.antenna_bias.AntennaBiasCorrectionFactory
import com.estimote.scanning_plugin.packet_provider.scanner.BluetoothLeScannerProvider
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScannerFactory
import com.estimote.scanning_plugin.packet_provider.scanner.ScannerFactory
import com.estimote.scanning_plugin.packet_provider.scanner.settings_transformers.ScanSettingsTransformerProvider
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanner
import com.estimote.scanning_plugin.settings.ScanSettingsVisitor

import dagger.Module
import dagger.Provides

/**
 * Constructor values come from outside the graph and stay fixed for every provider call made by
 * this module.
 */
@Module
internal class ScannerModule(
    private val androidVersion: Int,
    private val manufacturerId: String,
    private val deviceModel: String
) {

    @EstimoteScanningSdkScope
    @Provides
    fun provideScannerFactory(
        bluetoothLeScannerProvider: BluetoothLeScannerProvider,
        scanSettingsTransformerProvider: ScanSettingsTransformerProvider,
        scanFiltersTransformer: ScanSettingsVisitor<List<ScanFilter>>
    ): ScannerFactory = EstimoteScannerFactory(
        bluetoothLeScannerProvider,
        scanSettingsTransformerProvider,
        scanFiltersTransformer
    )

    /**
     * Since the result is scoped, the factory's create runs once, using the androidVersion fixed
     * at module construction.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideScanner(
        scannerFactory: ScannerFactory
    ): EstimoteScanner = scannerFactory.create(androidVersion)

    /**
     * Yields the correction chosen for the given manufacturer and model, not the factory; the
     * factory is created and discarded inside this call.
     */
    @EstimoteScanningSdkScope
    @Provides
    fun provideAntennaBiasCorrectionFactory(): AntennaBiasCorrection = AntennaBiasCorrectionFactory().getAntennaBiasForDevice(
        manufacturerId, deviceModel
    )
}
