/*
 * Immutable value implementing EddystoneUid, with namespace and instance kept as strings.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.EddystoneUid
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * Data-class equality includes rssi and timestamp, not just the identifiers.
 */
data class EddystoneUidPacket(
    override val namespace: String,
    override val instance: String,
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long
): EddystoneUid
