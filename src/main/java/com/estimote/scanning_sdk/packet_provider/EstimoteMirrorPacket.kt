/*
 * Holds one received Mirror packet as an immutable EstimoteMirror value, with every field supplied
 * by the caller through the constructor.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.EstimoteMirror
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * As a data class, equality and hashCode cover rssi and timestamp too, so packets differing in
 * either are distinct.
 */
internal data class EstimoteMirrorPacket(override val deviceId: String,
                                         override val macAddress: MacAddress,
                                         override val protocolVersion: Int,
                                         override val measuredPower: Int,
                                         override val rssi: Int,
                                         override val accessControl: Boolean,
                                         override val timestamp: Long) : EstimoteMirror
