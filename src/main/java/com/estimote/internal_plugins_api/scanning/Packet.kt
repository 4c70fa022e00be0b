package com.estimote.internal_plugins_api.scanning

/**
 * Represents discovered base BLE packet.
 */
interface Packet {

    /**
     * MAC Address of device which advertised given packet
     */
    val macAddress: MacAddress

    /**
     * Timestamp of the packet.
     */
    val timestamp: Long

    /**
     * Signal strength measured in dBm
     */
    val rssi: Int

}
