/*
 * Immutable EstimoteMirror implementation whose seven interface properties are supplied through
 * the constructor.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.EstimoteMirror
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * The generated equals compares every field, timestamp and rssi included.
 */
data class EstimoteMirrorPacket(
    override val deviceId: String,
    override val macAddress: MacAddress,
    override val protocolVersion: Int,
    override val measuredPower: Int,
    override val rssi: Int,
    override val accessControl: Boolean,
    override val timestamp: Long
) : EstimoteMirror
