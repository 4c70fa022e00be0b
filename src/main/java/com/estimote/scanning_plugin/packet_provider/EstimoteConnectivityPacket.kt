/*
 * Immutable value implementing EstimoteConnectivity, bundling device identity, version strings,
 * connection flags and signal data from one reading.
 */
package com.estimote.scanning_plugin.packet_provider

import com.estimote.internal_plugins_api.scanning.DeviceType
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.MacAddress

/**
 * Versions stay as strings here, and equality spans all ten fields, including rssi and timestamp.
 */
data class EstimoteConnectivityPacket(
    override val deviceId: String,
    override val deviceType: DeviceType,
    override val bootloaderVersion: String,
    override val appVersion: String,
    override val shakeToConnect: Boolean,
    override val isButtonPressed: Boolean,
    override val nearToConnect: Boolean,
    override val macAddress: MacAddress,
    override val rssi: Int,
    override val timestamp: Long
) : EstimoteConnectivity
