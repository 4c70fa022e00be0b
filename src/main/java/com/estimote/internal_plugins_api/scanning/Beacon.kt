package com.estimote.internal_plugins_api.scanning

import java.util.UUID

/**
 * Represents data from standard BLE beacons (e.g. iBeacons)
 */
interface Beacon : Packet {

    val proximityUUID: UUID

    /**
     * iBeacon carries major and minor as 16-bit unsigned values, so 0 to 65535 fits in an Int.
     */
    val major: Int

    val minor: Int

    /**
     * RSSI measured at 1m distance from beacon
     */
    val measuredPower: Int
}
