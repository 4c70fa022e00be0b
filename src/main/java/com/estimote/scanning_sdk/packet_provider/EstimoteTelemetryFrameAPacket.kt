/*
 * Carries one decoded telemetry frame A as an immutable value that implements
 * EstimoteTelemetryFrameA, so callers can depend on that interface.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.Acceleration
import com.estimote.internal_plugins_api.scanning.Duration
import com.estimote.internal_plugins_api.scanning.EstimoteTelemetryFrameA
import com.estimote.internal_plugins_api.scanning.Gpio
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * Equality, hashCode, toString and copy are generated from all ten constructor properties, so
 * packets that differ only in rssi or timestamp are unequal; values are stored exactly as passed,
 * with no validation or conversion.
 */
data class EstimoteTelemetryFrameAPacket(override val macAddress: MacAddress,
                                         override val rssi: Int,
                                         override val timestamp: Long,
                                         override val shortId: String,
                                         override val acceleration: Acceleration,
                                         override val motionState: Boolean,
                                         override val currentMotionDuration: Duration,
                                         override val previousMotionDuration: Duration,
                                         override val gpio: Gpio,
                                         override val pressure: Double) : EstimoteTelemetryFrameA
