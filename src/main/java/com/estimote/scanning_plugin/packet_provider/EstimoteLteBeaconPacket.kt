/*
 * Immutable value implementing EstimoteLteBeacon; it is internal, so only this module constructs
 * it and other modules see the interface.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.DeviceType
import com.estimote.internal_plugins_api.scanning.EstimoteLteBeacon
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * The generated equality spans all ten properties, timestamp and rssi included.
 */
internal data class EstimoteLteBeaconPacket(
    override val deviceId: String,
    override val deviceType: DeviceType,
    override val bootloaderVersion: String,
    override val appVersion: String,
    override val shakeToConnect: Boolean,
    override val nearToConnect: Boolean,
    override val isButtonPressed: Boolean,
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long
) : EstimoteLteBeacon
