/*
 * Holds a single process-wide EstimoteScanningSdkComponent and injects its dependencies into the
 * scanner factory and the wrapper service. create must run before either injectInTo call, because
 * both go through the dagger getter, which throws until an instance exists.
 */
package com.estimote.scanning_sdk.dagger

import android.annotation.TargetApi
import android.content.Context
import android.os.Build

import com.estimote.scanning_sdk.api.EstimoteBluetoothScannerFactory
import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperService

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class Dagger private constructor(applicationContext: Context) {

    private val scanningSdkComponent: EstimoteScanningSdkComponent

    init {
        scanningSdkComponent = DaggerEstimoteScanningSdkComponent.builder()
            .estimoteScanningSdkModule(EstimoteScanningSdkModule())
            .bluetoothModule(BluetoothModule(applicationContext))
            .packetProviderModule(PacketProviderModule())
            .scannerModule(ScannerModule(Build.VERSION.SDK_INT, Build.MANUFACTURER, Build.MODEL))
            .useCaseModule(UseCaseModule())
            .scanSettingsTransformersModule(
                ScanSettingsTransformersModule(
                    Build.VERSION.SDK_INT,
                    Build.MANUFACTURER
                )
            )
            .bluetoothTriggerModule(BluetoothTriggerModule())
            .build()
    }

    companion object {

        /**
         * Stays null until create runs; read only through the dagger getter or create.
         */
        private var instance: Dagger? = null

        private val dagger: Dagger
            get() = instance ?: throw IllegalStateException("Dagger needs to be initialized first!")

        /**
         * The first call builds the graph; later calls return that same instance and ignore the
         * context they pass.
         */
        fun create(applicationContext: Context): Dagger {
            val instance = instance ?: Dagger(applicationContext)
            Companion.instance = instance
            return instance
        }

        fun injectInTo(bluetoothScannerFactory: EstimoteBluetoothScannerFactory) {
            dagger.scanningSdkComponent.inject(bluetoothScannerFactory)
        }

        fun injectInTo(packetProviderWrapperService: PacketProviderWrapperService) {
            dagger.scanningSdkComponent.inject(packetProviderWrapperService)
        }
    }
}
