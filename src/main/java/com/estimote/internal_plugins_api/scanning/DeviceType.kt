package com.estimote.internal_plugins_api.scanning

/**
 * Represents type of BLE device that advertised discovered packet
 */
enum class DeviceType {
    PROXIMITY_TAG,
    LOCATION_BEACON,
    PROXIMITY_BEACON,
    UWB_BEACON,
    LTE_BEACON,
    NEARABLE,
    MIRROR,
    /**
     * This is the value for a device that matches none of the listed kinds.
     */
    UNKNOWN
}
