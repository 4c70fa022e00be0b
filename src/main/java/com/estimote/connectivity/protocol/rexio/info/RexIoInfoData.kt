/*
 * Holds a decoded info record: protocol version, three transport-support flags and maximum buffer
 * size.
 */
package com.estimote.connectivity.protocol.rexio.info

data class RexIoInfoData(
        val protocolVersion: Int,
        val gattTransportSupported: Boolean,
        val l2capTransportSupported: Boolean,
        val lowPowerTransportSupported: Boolean,
        val maxBufferSize: Int
)
