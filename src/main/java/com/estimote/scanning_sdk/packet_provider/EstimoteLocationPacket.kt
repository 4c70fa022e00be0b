/*
 * Immutable value type that carries one location advertisement's fields, as received from a
 * device, through the EstimoteLocation interface.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.EstimoteLocation
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * Data class equality covers all seven fields, so two sightings of one device differ whenever rssi
 * or timestamp differ.
 */
data class EstimoteLocationPacket(override val deviceId: String,
                                  override val channel: Int,
                                  override val protocolVersion: Int,
                                  override val measuredPower: Int,
                                  override val macAddress: MacAddress,
                                  override val rssi: Int,
                                  override val timestamp: Long) : EstimoteLocation
