/*
 * Builds one process-wide Dagger graph for the scanning SDK and injects from it. create must run
 * first, because every other entry point reads the stored instance through requireDagger, which
 * throws IllegalStateException when none exists. The root component is built once in init from
 * seven modules, fed with the application context and the device's SDK level, manufacturer and
 * model. initNotificationComponent later derives a notification subcomponent from it with plus,
 * and injection into the wrapper service depends on that subcomponent.
 */
package com.estimote.scanning_plugin.dagger

import android.annotation.TargetApi
import android.app.Notification
import android.content.Context
import android.os.Build

import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory
import com.estimote.scanning_plugin.packet_provider.service.PacketProviderWrapperService

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class Dagger private constructor(applicationContext: Context) {
    private val scanningSdkComponent: EstimoteScanningSdkComponent
    /**
     * Null until initNotificationComponent runs; each call to it replaces the previous
     * subcomponent.
     */
    private var notificationComponent: NotificationComponent? = null

    init {
        scanningSdkComponent = DaggerEstimoteScanningSdkComponent.builder()
                .estimoteScanningSdkModule(EstimoteScanningSdkModule(applicationContext))
                .bluetoothModule(BluetoothModule(applicationContext))
                .packetProviderModule(PacketProviderModule())
                .scannerModule(ScannerModule(Build.VERSION.SDK_INT, Build.MANUFACTURER, Build.MODEL))
                .useCaseModule(UseCaseModule())
                .scanSettingsTransformersModule(ScanSettingsTransformersModule(Build.VERSION.SDK_INT, Build.MANUFACTURER))
                .bluetoothTriggerModule(BluetoothTriggerModule())
                .build()

    }

    companion object {
        private var dagger: Dagger? = null
        private val requireDagger: Dagger
            get() = dagger
                    ?: throw IllegalStateException("Dagger needs to be initialized first!")

        /**
         * Later calls return the first instance, so the context they pass is ignored.
         */
        fun create(applicationContext: Context): Dagger {
            if (dagger == null) {
                dagger = Dagger(applicationContext)
            }
            return dagger!!
        }

        fun injectInTo(bluetoothScannerFactory: EstimoteBluetoothScannerFactory) {
            requireDagger.scanningSdkComponent.inject(bluetoothScannerFactory)
        }


        /**
         * Does nothing and returns null if initNotificationComponent has not run yet.
         */
        fun injectInTo(packetProviderWrapperService: PacketProviderWrapperService) =
            requireDagger.notificationComponent?.inject(packetProviderWrapperService)

        fun initNotificationComponent(notification: Notification): NotificationComponent {
            requireDagger.notificationComponent = requireDagger.scanningSdkComponent
                    .plus(NotificationModule(notification))

            return requireDagger.notificationComponent!!
        }
    }
}
