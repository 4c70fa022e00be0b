/*
 * Configures and starts the mesh gateway from an Android application context. The with-methods
 * swap in a different beacon manager or connection provider and return this for chaining. They
 * only take effect if called before a start method, because start passes the current values to
 * Dagger.create along with a Bluetooth scanner. Dagger.injectInTo then fills estimoteMeshGateway,
 * and the handler from its start is returned so the caller can stop everything.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway

import android.app.Notification
import android.content.Context

import com.estimote.coresdk.service.BeaconManager
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.EstimoteMeshGateway
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger.Dagger
import com.estimote.scanning_plugin.api.EstimoteBluetoothScannerFactory

import javax.inject.Inject

class MeshGateway(
        private val applicationContext: Context
) {
    /**
     * Defaults built from the application context; the with-methods below are the only way to
     * replace them.
     */
    private var beaconManager: BeaconManager = BeaconManager(applicationContext)
    private var connectionProvider: DeviceConnectionProvider = DeviceConnectionProvider(applicationContext)

    fun withBeaconManager(beaconManager: BeaconManager): MeshGateway {
        this.beaconManager = beaconManager
        return this
    }

    fun withDeviceConnectionProvider(connectionProvider: DeviceConnectionProvider): MeshGateway {
        this.connectionProvider = connectionProvider
        return this
    }

    /**
     * Lateinit and read only after Dagger.injectInTo in each start method; reading it before
     * injection throws.
     */
    @Inject
    lateinit internal var estimoteMeshGateway: EstimoteMeshGateway

    fun startWithSimpleScanner(): MeshGatewayHandler {
        Dagger
                .create(
                        applicationContext = applicationContext,
                        beaconManager = beaconManager,
                        connectionProvider = connectionProvider,
                        bluetoothScanner = EstimoteBluetoothScannerFactory(applicationContext).getSimpleScanner()
                )
        Dagger.injectInTo(this)
        return estimoteMeshGateway.start()
    }

    /**
     * Same sequence as startWithSimpleScanner, except the scanner comes from
     * getScannerWithForegroundService, which takes the given notification.
     */
    fun startWithForegroundScanner(notification: Notification): MeshGatewayHandler {
        Dagger
                .create(
                        applicationContext = applicationContext,
                        beaconManager = beaconManager,
                        connectionProvider = connectionProvider,
                        bluetoothScanner = EstimoteBluetoothScannerFactory(applicationContext)
                                .getScannerWithForegroundService(notification)
                )
        Dagger.injectInTo(this)
        return estimoteMeshGateway.start()
    }

    interface MeshGatewayHandler {
        fun stop()
    }

}
