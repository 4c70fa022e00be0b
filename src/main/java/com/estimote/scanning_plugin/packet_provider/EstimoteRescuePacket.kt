/*
 * Holds one rescue advertisement as an EstimoteRescue value: own ID, a neighbour's ID and
 * up-to-date flag, MAC address, RSSI and timestamp.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.EstimoteRescue
import com.estimote.internal_plugins_api.scanning.MacAddress

data class EstimoteRescuePacket(
    override val ownId: String,
    override val neighbourDeviceId: String,
    override val neighbourUpToDateStatus: Boolean,
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long
): EstimoteRescue
