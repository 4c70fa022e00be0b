/*
 * Holds one secure advertisement's raw payload with its MAC address, RSSI and timestamp.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.EstimoteSecure
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * Generated equals compares payload by array reference, so equal bytes in separate arrays differ.
 */
data class EstimoteSecurePacket(
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long,
    override val payload: ByteArray,
) : EstimoteSecure
