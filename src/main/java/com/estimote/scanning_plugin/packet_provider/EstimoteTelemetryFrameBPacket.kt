/*
 * Holds one telemetry reading as an immutable value implementing EstimoteTelemetryFrameB, with
 * each property taken from the constructor without conversion or checks.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.Duration
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameB
import com.estimote.internal_plugins_api.scanning.MacAddress
import com.estimote.internal_plugins_api.scanning.Magnetometer

/**
 * Equality, hashing and toString cover all ten constructor values, so identical readings from
 * separate scans compare equal.
 */
data class EstimoteTelemetryFrameBPacket(
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long,
    override val shortId: String,
    override val magnetometer: Magnetometer,
    override val ambientLightInLux: Double,
    override val uptime: Duration,
    override val temperatureInCelsiusDegrees: Double,
    override val batteryVoltageInMilliVolts: Int,
    override val batteryLevelPercentage: Int
) : EstimoteTelemetryFrameB {
}
