/*
 * Immutable holder implementing EstimoteMesh, with each interface property backed by a constructor
 * value.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.EstimoteMesh
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * Equality covers all nine fields, so packets differing only in rssi or timestamp are unequal.
 */
data class EstimoteMeshPacket
(
    override val deviceId: String,
    override val meshReportHash: String,
    override val meshId: Int,
    override val settingsVersion: Int,
    override val appVersion: String,
    override val bootloaderVersion: String,
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long
) : EstimoteMesh
