/*
 * Carries one decoded telemetry frame B (magnetometer, ambient light, uptime, temperature and
 * battery values) as an immutable value that implements EstimoteTelemetryFrameB.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.Duration
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameB
import com.estimote.internal_plugins_api.scanning.MacAddress
import com.estimote.internal_plugins_api.scanning.Magnetometer

/**
 * As a data class, equality and copy cover all ten properties, including rssi and timestamp; units
 * come only from the property names, and nothing here checks ranges or converts values.
 */
data class EstimoteTelemetryFrameBPacket(override val macAddress: MacAddress,
                                         override val rssi: Int,
                                         override val timestamp: Long,
                                         override val shortId: String,
                                         override val magnetometer: Magnetometer,
                                         override val ambientLightInLux: Double,
                                         override val uptime: Duration,
                                         override val temperatureInCelsiusDegrees: Double,
                                         override val batteryVoltageInMilliVolts: Int,
                                         override val batteryLevelPercentage: Int) : EstimoteTelemetryFrameB
