/*
 * Turns a MAC address into a ConnectivityDevice in three steps: connect through the configured
 * Drakkar, create a Protocol for the connected device, then wrap both in an
 * EstimoteConnectivityDevice. Each step transforms the Single from the step before it, so an error
 * from connecting or from creating the protocol ends the returned Single with that error.
 */
package com.estimote.connectivity.internals

import com.estimote.connectivity.api.ConnectivityDevice
import com.estimote.connectivity.api.ConnectivityFactory
import com.estimote.connectivity.protocol.Protocol
import com.estimote.drakkar.api.DrakkarDevice
import com.estimote.internal_plugins_api.scanning.MacAddress
import io.reactivex.Single

class EstimoteConnectivityFactory(
    private val configuration: ConnectivityConfiguration,
    private val protocolFactory: Protocol.Factory
) : ConnectivityFactory {

    override fun getDevice(macAddress: MacAddress): Single<ConnectivityDevice> =
        establishBleConnectionToDevice(macAddress)
            .let { initializeProtocol(it) }
            .let { createConnectivityDevice(it) }

    private fun establishBleConnectionToDevice(macAddress: MacAddress): Single<out DrakkarDevice> =
        configuration.drakkar.connect(macAddress.address)

    /**
     * flatMap is needed because creating the protocol is itself a Single, and the device travels
     * alongside it because the wrapper needs both.
     */
    private fun initializeProtocol(single: Single<out DrakkarDevice>): Single<Pair<DrakkarDevice, Protocol>> =
        single.flatMap { device ->
            protocolFactory.createForDevice(device)
                .map { protocol -> device to protocol }
        }

    private fun createConnectivityDevice(single: Single<Pair<DrakkarDevice, Protocol>>): Single<ConnectivityDevice> =
        single.map { (device, protocol) ->
            EstimoteConnectivityDevice(device, protocol)
        }
}
