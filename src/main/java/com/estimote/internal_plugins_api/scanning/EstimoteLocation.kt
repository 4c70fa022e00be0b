package com.estimote.internal_plugins_api.scanning

/**
 * Represents packet decoded according to EstimoteLocation protocol specification
 */
interface EstimoteLocation : Packet {

    /**
     * This tells which revision of the protocol layout produced the packet.
     */
    val protocolVersion: Int

    val measuredPower: Int

    val channel: Int

    val deviceId: String

}
