/*
 * Holds one EstimoteUwb value as an immutable data class: a device id, float distance estimates
 * keyed by string, a ranging flag, MAC address, rssi and timestamp, with equality covering the
 * whole map.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.EstimoteUwb
import com.estimote.internal_plugins_api.scanning.MacAddress

internal data class EstimoteUwbPacket(
    override val deviceId: String,
    override val distanceEstimates: Map<String, Float>,
    override val rangingInProgress: Boolean,
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long
) : EstimoteUwb
