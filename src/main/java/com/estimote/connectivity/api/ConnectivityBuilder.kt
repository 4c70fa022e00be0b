/*
 * Builder for a ConnectivityFactory. It starts from the default configuration for the adapter and
 * context. withDrakkar and withLogger each replace one field through copy and return the same
 * builder for chaining. Call them before buildFactory, because the factory and its protocol
 * factory receive the configuration as it stands at that moment.
 */
package com.estimote.connectivity.api

import android.bluetooth.BluetoothAdapter
import android.content.Context
import com.estimote.connectivity.internals.ConnectivityConfiguration
import com.estimote.connectivity.internals.EstimoteConnectivityFactory
import com.estimote.connectivity.protocol.rexio.GattRexIoProtocolFactory
import com.estimote.connectivity.protocol.rexio.info.RexIoInfoDataDecoder
import com.estimote.drakkar.api.Drakkar

class ConnectivityBuilder(
        private val bluetoothAdapter: BluetoothAdapter,
        applicationContext: Context
) {
    /**
     * A var replaced by copy, so a factory built earlier keeps the configuration it was given when
     * later with* calls run.
     */
    private var configuration =
            ConnectivityConfiguration.default(bluetoothAdapter, applicationContext)

    fun withDrakkar(drakkar: Drakkar): ConnectivityBuilder =
        apply {
            configuration = configuration.copy(drakkar = drakkar)
        }

    fun withLogger(logger: ConnectivityLogger): ConnectivityBuilder =
            apply {
                configuration = configuration.copy(logger = logger)
            }

    fun buildFactory(): ConnectivityFactory =
            EstimoteConnectivityFactory(configuration, defaultProtocol())

    /**
     * Receives the same configuration as the factory, so a logger or Drakkar set beforehand
     * reaches the protocol layer too.
     */
    private fun defaultProtocol() =
            GattRexIoProtocolFactory(RexIoInfoDataDecoder(), configuration)
}
