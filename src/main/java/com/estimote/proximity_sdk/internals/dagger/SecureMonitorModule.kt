/*
 * Provides the Bluetooth scanner, the per-zone monitoring factory and the monitor that ties them
 * to the optional secure-packet resolver. The builder's notification, power mode and
 * secure-monitoring flag fix which variant is built. The scanner is a singleton, so the monitor
 * and the telemetry task share it.
 */
package com.estimote.proximity_sdk.internals.dagger

import android.app.Notification
import android.content.Context
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.proximity_sdk.internals.monitoring.EstimoteMonitor
import com.estimote.proximity_sdk.internals.monitoring.MonitoringUseCaseFactory
import com.estimote.proximity_sdk.internals.monitoring.estimote_monitoring.EstimoteMonitoringUseCaseFactory
import com.estimote.proximity_sdk.internals.proximity.cloud.resolver.EstimoteLocationSecurePacketResolver
import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * With a notification the scanner runs in a foreground service showing it. Without secure
 * monitoring the monitor scans location packets only.
 */
@Module
internal class SecureMonitorModule(private val context: Context,
                                   private val notification: Notification?,
                                   private val lowLatencyPowerMode: Boolean,
                                   private val secureMonitoringEnabled: Boolean) {

    @Provides
    @Singleton
    fun provideBluetoothScanner(): BluetoothScanner {
        val scannerFactory = EstimoteBluetoothScannerFactory(context)
        // A null notification gives the plain scanner; a non-null one gives a scanner running in a
        // foreground service that shows it.
        return notification?.let { scannerFactory.getScannerWithForegroundService(it) } ?: scannerFactory.getSimpleScanner()
    }

    @Provides
    @Singleton
    fun provideEstimoteMonitoringUseCaseFactory(): MonitoringUseCaseFactory<String, EstimoteLocation> =
            EstimoteMonitoringUseCaseFactory()

    /**
     * takeIf passes null when secure monitoring is disabled; the monitor then merges an empty
     * stream in place of the secure scans.
     */
    @Provides
    @Singleton
    fun provideEstimoteMonitor(bluetoothScanner: BluetoothScanner,
                               monitoringUseCaseFactory: MonitoringUseCaseFactory<String, EstimoteLocation>,
                               securePacketResolver: EstimoteLocationSecurePacketResolver): EstimoteMonitor =
            EstimoteMonitor(bluetoothScanner, monitoringUseCaseFactory,
                    securePacketResolver.takeIf { secureMonitoringEnabled }, lowLatencyPowerMode)
}
