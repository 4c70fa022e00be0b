package com.estimote.scanning_sdk.api

import android.annotation.TargetApi
import android.app.Notification
import android.content.Context
import android.os.Build

import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.scanning_sdk.dagger.Dagger
import com.estimote.scanning_sdk.packet_provider.PacketProvider
import com.estimote.scanning_sdk.packet_provider.service.PacketProviderWrapperServiceHelper

import io.reactivex.Observable

import javax.inject.Inject

/**
 * This class provides access to scanner with foreground service and simple scanner.
 */
public class EstimoteBluetoothScannerFactory(private val applicationContext: Context) {

    /**
     * Configurator for background triggers, handed out by [getTriggerConfigurator]
     * on API level 26+
     */
    @Inject
    internal lateinit var bluetoothBackgroundTrigger: BluetoothBackgroundTriggerConfigurator

    /**
     * These lateinit fields stay unset until injectInTo runs in init. Reading one before then
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var packetProviderServiceHelper: PacketProviderWrapperServiceHelper

    @Inject
    internal lateinit var packetProvider: PacketProvider

    /**
     * Both fields are null until the first matching getter call. After that, the same scanner is
     * returned for the life of this factory.
     */
    private var bluetoothScannerInForegroundService: BluetoothScanner? = null
    private var simpleBluetoothScanner: BluetoothScanner? = null

    /**
     * Injection runs in the constructor, so every public method can rely on the injected fields.
     */
    init {
        // Dagger.create is called before injectInTo.
        Dagger.create(applicationContext)
        Dagger.injectInTo(this)
    }

    /**
     * Builds a bluetooth scanner that will work in a foreground service.
     * The scanner is created once and reused on later calls.
     * @param notification Notification that will be shown to the user when your scanning
     * is running in a foreground service.
     */
    public fun getScannerWithForegroundService(notification: Notification): BluetoothScanner =
            bluetoothScannerInForegroundService ?: EstimoteBluetoothScanner {
                // Runs on each invocation by a use case, not when the scanner is built. Only the
                // first call's notification is captured, and later notification arguments are
                // ignored once a scanner is cached.
                packetProviderServiceHelper.startAndBind(applicationContext, notification)
            }.also { bluetoothScannerInForegroundService = it }

    /**
     * Builds a simple bluetooth scanner that will work in an application.
     * The scanner is created once and reused on later calls.
     */
    public fun getSimpleScanner(): BluetoothScanner =
            simpleBluetoothScanner ?: EstimoteBluetoothScanner { Observable.just(packetProvider) }
                    .also { simpleBluetoothScanner = it }

    /**
     * Builds a [BluetoothBackgroundTriggerConfigurator] that will configure a
     * trigger scanner.
     * @return Trigger configurator
     */
    @TargetApi(Build.VERSION_CODES.O)
    public fun getTriggerConfigurator(): BluetoothBackgroundTriggerConfigurator {
        // @TargetApi only silences lint, so this runtime check is what stops use below API 26.
        // Those devices get an exception instead of the configurator.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            throw UnsupportedOperationException("This method is available starting from api level 26 (Oreo)")
        } else {
            // Injected once, so every call returns the same instance.
            return bluetoothBackgroundTrigger
        }
    }
}
