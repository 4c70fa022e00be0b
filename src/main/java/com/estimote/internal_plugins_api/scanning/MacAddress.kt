package com.estimote.internal_plugins_api.scanning

/**
 * Represents MAC address of given device.
 */
interface MacAddress {
    /**
     * The address is held as a String, so equality depends on letter case and separator format.
     */
    val address: String
}
