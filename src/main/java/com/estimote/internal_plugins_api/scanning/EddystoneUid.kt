package com.estimote.internal_plugins_api.scanning

/**
 * Represents data from Eddystone beacons marked as UID.
 */
interface EddystoneUid : Packet {

    /**
     * Instance value in hex string
     */
    val instance: String

    /**
     * Namespace value in hex string
     */
    val namespace: String

}
