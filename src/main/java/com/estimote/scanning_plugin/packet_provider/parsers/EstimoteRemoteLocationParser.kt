package com.estimote.scanning_plugin.packet_provider.parsers

import com.estimote.scanning_plugin.packet_provider.EstimoteMacAddress
import com.estimote.scanning_plugin.packet_provider.EstimoteRemoteLocationPacket
import com.estimote.scanning_plugin.packet_provider.scanner.EstimoteScanResult
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanResultParser

/**
 * The packet carries only the fields common to all packets, so no payload byte is read.
 */
class EstimoteRemoteLocationParser : EstimoteScanResultParser<EstimoteRemoteLocationPacket> {

    override fun parse(result: EstimoteScanResult) = EstimoteRemoteLocationPacket(
        EstimoteMacAddress(result.device.address),
        result.rssi,
        result.timestampNanosSinceBoot
    )
}
