/*
 * Builds a connectivity packet for an iBeacon-style device from the scan's address, signal
 * strength and timestamp only, without reading its advertised bytes.
 */
package com.estimote.scanning_plugin.packet_provider.parsers

import com.estimote.internal_plugins_api.scanning.DeviceType
import com.estimote.scanning_plugin.packet_provider.EstimoteConnectivityPacket
import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser

class EstimoteConnectivityIBeaconParser : EstimoteScanResultParser<EstimoteConnectivityPacket> {

    override fun parse(result: EstimoteScanResult): EstimoteConnectivityPacket {
        // The id is the address with colons removed, e.g. AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
        // The type, both versions and all three flags are fixed values.
        return EstimoteConnectivityPacket(
            result.device.address.replace(":", ""),
            DeviceType.PROXIMITY_BEACON,
            "unknown",
            "unknown",
            false,
            false,
            false,
            EstimoteMacAddress(result.device.address),
            result.rssi,
            result.timestampNanosSinceBoot
        )
    }
}
