/*
 * Sets up the Dagger graph with the application context and injects a packet provider and a
 * trigger configurator into itself. It then hands out two kinds of scanners and the trigger
 * configurator.
 */
package com.estimote.scanning_plugin.api

import android.annotation.TargetApi
import android.app.Notification
import android.content.Context
import android.os.Build

import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.scanning_plugin.dagger.Dagger
import com.estimote.scanning_plugin.packet_provider.PacketProvider

import io.reactivex.Observable

import javax.inject.Inject

class EstimoteBluetoothScannerFactory(private val applicationContext: Context) {

    @Inject
    internal lateinit var packetProvider: PacketProvider

    @Inject
    internal lateinit var bluetoothBackgroundTrigger: BluetoothBackgroundTriggerConfigurator

    private var bluetoothScannerInForegroundService: BluetoothScanner? = null
    private var simpleBluetoothScanner: BluetoothScanner? = null

    /**
     * The graph is created before injecting. Without injection both lateinit fields stay unset,
     * and reading them throws UninitializedPropertyAccessException.
     */
    init {
        Dagger.create(applicationContext)
        Dagger.injectInTo(this)
    }

    // Created once and reused on later calls.
    fun getScannerWithForegroundService(notification: Notification): BluetoothScanner {
        // The notification is used only on the first call; once the field is set, later calls
        // return the stored scanner and ignore their argument.
        return bluetoothScannerInForegroundService
                ?: Dagger.initNotificationComponent(notification)
                        .run {
                            EstimoteBluetoothScanner(
                                    { serviceWrapperHelper.providePacketProvider() })
                                    .also { bluetoothScannerInForegroundService = it }
                        }
    }

    fun getSimpleScanner(): BluetoothScanner {
        // Observable.just emits the single injected provider, so every scan from this scanner
        // shares one PacketProvider, and the result is stored for reuse like the foreground
        // scanner.
        return simpleBluetoothScanner ?: EstimoteBluetoothScanner(
                { Observable.just(packetProvider) })
                .also { simpleBluetoothScanner = it }
    }

    @TargetApi(Build.VERSION_CODES.O)
    fun getTriggerConfigurator(): BluetoothBackgroundTriggerConfigurator {
        // For example, SDK_INT 25 throws here while 26 returns the injected configurator; the
        // TargetApi annotation by itself does not stop older devices from calling.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            throw UnsupportedOperationException("This method is available starting from api level 26 (Oreo)")
        return bluetoothBackgroundTrigger
    }
}
