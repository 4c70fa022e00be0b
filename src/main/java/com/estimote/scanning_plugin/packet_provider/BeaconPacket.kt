/*
 * Immutable value holding one Beacon reading, exposed through the Beacon interface.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.Beacon
import com.estimote.internal_plugins_api.scanning.MacAddress
import java.util.UUID

/**
 * Equality covers all seven fields, so readings differing only in rssi or timestamp are unequal.
 */
data class BeaconPacket(
    override val proximityUUID: UUID,
    override val major: Int,
    override val minor: Int,
    override val macAddress: MacAddress,
    override val measuredPower: Int,
    override val rssi: Int,
    override val timestamp: Long
) : Beacon
