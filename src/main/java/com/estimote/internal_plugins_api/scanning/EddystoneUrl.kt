package com.estimote.internal_plugins_api.scanning

/**
 * Represents data from Eddystone beacons marked as URL.
 */
interface EddystoneUrl : Packet {
    /**
     * This is a plain String; the type implies no URL parsing or validation.
     */
    val url: String
}
