/*
 * Immutable value type that carries one mesh advertisement's fields, with its MAC address, signal
 * strength and timestamp, through the EstimoteMesh interface.
 */
package com.estimote.scanning_sdk.packet_provider

import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * appVersion and bootloaderVersion are kept as text while settingsVersion is an Int; equality
 * covers all nine fields.
 */
data class EstimoteMeshPacket(override val deviceId: String,
                              override val meshReportHash: String,
                              override val meshId: Int,
                              override val settingsVersion: Int,
                              override val appVersion: String,
                              override val bootloaderVersion: String,
                              override val macAddress: MacAddress,
                              override val rssi: Int,
                              override val timestamp: Long) : EstimoteMesh
