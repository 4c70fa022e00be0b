/*
 * Presents a ConfigurableDevice's MAC address as a MacAddress, with the hex string computed once
 * at construction.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.internal_plugins_api.scanning.MacAddress

class ConfigurableMacAddress(val device: ConfigurableDevice) : MacAddress {
    override val address = device.macAddress.toHexString()
}
