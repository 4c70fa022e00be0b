/*
 * Carries one EstimoteUwb reading as an immutable value built only from constructor arguments.
 * Data-class equality compares the whole distanceEstimates map along with rssi and timestamp.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.EstimoteUwb
import com.estimote.internal_plugins_api.scanning.MacAddress

data class EstimoteUwbPacket(
    override val deviceId: String,
    override val distanceEstimates: Map<String, Float>,
    override val rangingInProgress: Boolean,
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long
) : EstimoteUwb
