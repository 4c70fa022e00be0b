/*
 * Holds one decoded Nearable advertisement as an EstimoteNearable value: sensor readings,
 * motion-state durations, radio settings, sender MAC address, RSSI and timestamp.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.EstimoteNearable
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * Data-class equality covers all sixteen properties, so repeat sightings that differ only in rssi
 * or timestamp compare unequal.
 */
data class EstimoteNearablePacket(
    override val deviceId: String,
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
    override val timestamp: Long
) : EstimoteNearable
