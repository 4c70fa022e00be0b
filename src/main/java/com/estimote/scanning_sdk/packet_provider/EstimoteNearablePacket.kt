/*
 * Holds one received Nearable packet as an immutable EstimoteNearable value; nothing is parsed or
 * checked here, so callers must pass already decoded readings.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.EstimoteNearable
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * Motion state lengths are Int and txPower and advertisingChannel stay raw Bytes; the generated
 * equals, hashCode and copy use all sixteen properties, so readings that differ only in rssi or
 * timestamp still count as distinct.
 */
internal data class EstimoteNearablePacket(override val deviceId: String,
                                           override val hardwareVersion: String,
                                           override val softwareVersion: String,
                                           override val temperature: Double,
                                           override val batteryVoltage: Double,
                                           override val isMoving: Boolean,
                                           override val xAcceleration: Double,
                                           override val yAcceleration: Double,
                                           override val zAcceleration: Double,
                                           override val currentMotionStateSeconds: Int,
                                           override val previousMotionStateSeconds: Int,
                                           override val txPower: Byte,
                                           override val advertisingChannel: Byte,
                                           override val macAddress: MacAddress,
                                           override val rssi: Int,
                                           override val timestamp: Long) : EstimoteNearable
