package com.estimote.internal_plugins_api.scanning

/**
 * Represents packet decoded according to Mirror protocol specification.
 */
interface EstimoteMirror : Packet {

    val protocolVersion: Int

    val measuredPower: Int

    /**
     * This is a String id, the same type as deviceId on the other Estimote packets.
     */
    val deviceId: String

    val accessControl: Boolean
}
