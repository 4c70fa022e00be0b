/*
 * Holds one static Dagger component for the mesh gateway. create builds that component from the
 * given context, beacon manager, connection provider and scanner, plus the app id and token read
 * from EstimoteSDK at that moment, and stores it in a static field. injectInTo then fills a
 * MeshGateway from the stored component, so create has to run before any injection.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger

import android.content.Context

import com.estimote.coresdk.common.config.EstimoteSDK
import com.estimote.coresdk.service.BeaconManager
import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider
import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGateway

internal class Dagger private constructor(applicationContext: Context,
                                 beaconManager: BeaconManager,
                                 connectionProvider: DeviceConnectionProvider,
                                 bluetoothScanner: BluetoothScanner) {

    private val meshGatewayComponent = (
            DaggerMeshGatewayComponent
                    .builder()
                    .meshGatewayModule(MeshGatewayModule(applicationContext, EstimoteSDK.getAppId(), EstimoteSDK.getAppToken(), beaconManager, connectionProvider, bluetoothScanner))
                    .build())

    companion object {
        private var instance: Dagger? = null

        fun create(applicationContext: Context,
                   beaconManager: BeaconManager,
                   connectionProvider: DeviceConnectionProvider,
                   bluetoothScanner: BluetoothScanner): Dagger {
            val d = Dagger(applicationContext, beaconManager, connectionProvider, bluetoothScanner)
            // Each call replaces the stored instance, so later injections use the newest component
            // and its freshly scoped objects.
            instance = d
            return d
        }

        fun injectInTo(meshGateway: MeshGateway) {
            requireDagger().meshGatewayComponent.inject(meshGateway)
        }

        // Fails fast when injectInTo is called before create has stored an instance.
        private fun requireDagger() = instance ?: throw IllegalStateException("Dagger needs to be initialized first!")
    }
}
