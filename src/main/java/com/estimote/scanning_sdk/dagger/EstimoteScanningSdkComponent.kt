/*
 * Declares the graph that Dagger generates as DaggerEstimoteScanningSdkComponent. The seven listed
 * modules share one scope, so scoped bindings are made once per component, and two inject methods
 * fill the injectable members of the scanner factory and the wrapper service.
 */
package com.estimote.scanning_sdk.dagger

import com.estimote.scanning_sdk.api.EstimoteBluetoothScannerFactory
import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperService

import dagger.Component

@EstimoteScanningSdkScope
@Component(
    modules = arrayOf(
        EstimoteScanningSdkModule::class,
        BluetoothModule::class,
        ScannerModule::class,
        UseCaseModule::class,
        PacketProviderModule::class,
        ScanSettingsTransformersModule::class,
        BluetoothTriggerModule::class
    )
)
interface EstimoteScanningSdkComponent {

    fun inject(bluetoothScannerFactory: EstimoteBluetoothScannerFactory)

    fun inject(packetProviderWrapperService: PacketProviderWrapperService)
}
