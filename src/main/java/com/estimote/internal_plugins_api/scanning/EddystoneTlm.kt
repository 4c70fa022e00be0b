package com.estimote.internal_plugins_api.scanning

/**
 * Represents data from Eddystone beacons marked as TLM.
 */
interface EddystoneTlm : Packet {

    /**
     * Uptime since device's reset.
     */
    val uptimeMillis: Long

    /**
     * Battery voltage in millivolts.
     */
    val batteryVoltage: Int

    /**
     * Temperature in Celsius degrees
     */
    val temperature: Double

    /**
     * Steadily increasing packet counter
     */
    val packetCounter: Long

}
