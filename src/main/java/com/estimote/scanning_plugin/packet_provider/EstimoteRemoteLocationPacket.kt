/*
 * Holds only MAC address, RSSI and timestamp; EstimoteRemoteLocationParser fills timestamp with
 * nanoseconds since boot.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.EstimoteRemoteLocation
import com.estimote.internal_plugins_api.scanning.MacAddress

data class EstimoteRemoteLocationPacket(
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long
) : EstimoteRemoteLocation
