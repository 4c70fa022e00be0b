/*
 * Holds one full telemetry reading as an immutable value that fulfils EstimoteTelemetryFull. Each
 * property is an override taken straight from the constructor, so nothing is parsed, converted or
 * checked here, and whatever builds the packet owns the units and ranges.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.Acceleration
import com.estimote.internal_plugins_api.scanning.Duration
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import com.estimote.internal_plugins_api.scanning.Gpio
import com.estimote.internal_plugins_api.scanning.MacAddress
import com.estimote.internal_plugins_api.scanning.Magnetometer

/**
 * As a data class, equals, hashCode and copy use all sixteen constructor values, so two readings
 * that differ only in rssi or timestamp are unequal. The three Duration fields accept any Duration
 * implementation.
 */
data class EstimoteTelemetryFullPacket(
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long,
    override val identifier: String,
    override val magnetometer: Magnetometer,
    override val ambientLightInLux: Double,
    override val uptime: Duration,
    override val temperatureInCelsiusDegrees: Double,
    override val batteryVoltageInMilliVolts: Int,
    override val batteryLevelPercentage: Int,
    override val acceleration: Acceleration,
    override val motionState: Boolean,
    override val currentMotionDuration: Duration,
    override val previousMotionDuration: Duration,
    override val gpio: Gpio,
    override val pressure: Double
) : EstimoteTelemetryFull
