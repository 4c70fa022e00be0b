/*
 * Holds one full telemetry reading as an immutable value that implements EstimoteTelemetryFull, so
 * callers work only through that interface. Each property is a constructor-supplied override with
 * no logic of its own, and three of them take Duration values.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.Acceleration
import com.estimote.internal_plugins_api.scanning.Duration
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFull
import com.estimote.internal_plugins_api.scanning.Gpio
import com.estimote.internal_plugins_api.scanning.MacAddress
import com.estimote.internal_plugins_api.scanning.Magnetometer

/**
 * As a data class it compares and hashes by all sixteen fields, so two readings that differ only
 * in rssi or timestamp are unequal, and copy() changes one field while keeping the rest.
 */
internal data class EstimoteTelemetryFullPacket(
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
