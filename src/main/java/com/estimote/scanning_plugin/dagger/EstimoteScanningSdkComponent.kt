/*
 * Declares the scanning SDK's Dagger graph from seven modules under one scope. It can inject an
 * EstimoteBluetoothScannerFactory and builds NotificationComponent subcomponents.
 */
package com.estimote.scanning_plugin.dagger

import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory

import dagger.Component

/**
 * The root graph of the scanning SDK; DaggerEstimoteScanningSdkComponent implements it.
 */
@EstimoteScanningSdkScope
@Component(
    modules = [
        EstimoteScanningSdkModule::class,
        BluetoothModule::class,
        ScannerModule::class,
        UseCaseModule::class,
        PacketProviderModule::class,
        ScanSettingsTransformersModule::class,
        BluetoothTriggerModule::class
    ]
)
interface EstimoteScanningSdkComponent {

    fun inject(bluetoothScannerFactory: EstimoteBluetoothScannerFactory)

    /**
     * Each call yields a new subcomponent that sees this graph's bindings plus those of the given
     * module.
     */
    fun plus(notificationModule: NotificationModule): NotificationComponent
}
