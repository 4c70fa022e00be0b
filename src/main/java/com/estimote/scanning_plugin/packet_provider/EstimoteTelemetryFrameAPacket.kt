/*
 * Holds one telemetry reading as an immutable value implementing EstimoteTelemetryFrameA, with
 * each property taken unchanged from the constructor.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.Acceleration
import com.estimote.internal_plugins_api.scanning.Duration
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameA
import com.estimote.internal_plugins_api.scanning.Gpio
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * As a data class, two packets are equal only when all ten constructor values match, and copy can
 * build a changed reading.
 */
data class EstimoteTelemetryFrameAPacket(
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long,
    override val shortId: String,
    override val acceleration: Acceleration,
    override val motionState: Boolean,
    override val currentMotionDuration: Duration,
    override val previousMotionDuration: Duration,
    override val gpio: Gpio,
    override val pressure: Double
) : EstimoteTelemetryFrameA {
}
