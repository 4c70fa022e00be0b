/*
 * Immutable, public value implementing EstimoteLocation from seven constructor properties.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * The generated equals compares every property, timestamp included, so repeated readings taken at
 * different times are unequal.
 */
data class EstimoteLocationPacket(
    override val deviceId: String,
    override val channel: Int,
    override val protocolVersion: Int,
    override val measuredPower: Int,
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long
) : EstimoteLocation
