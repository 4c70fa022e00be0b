/*
 * Immutable value implementing EddystoneUrl; the url is stored as a plain string.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.EddystoneUrl
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * Equality also compares rssi and timestamp.
 */
data class EddystoneUrlPacket(
    override val url: String,
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long
): EddystoneUrl
