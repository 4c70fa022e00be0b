/*
 * Wraps a scanned ConfigurableDevice as an EstimoteConnectivity for the Management SDK.
 * toEstimoteConnectivity builds an anonymous object from the device's fields, wraps the MAC
 * address in ConfigurableMacAddress and maps the core device type onto the scanning DeviceType
 * enum.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks

import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.internal_plugins_api.scanning.DeviceType
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.coresdk.recognition.packets.DeviceType as Type

/**
 * Simple adapter providing access to minimal data required to initialize Management SDK.
 */
class ConfigurableDeviceAdapter {

    fun toEstimoteConnectivity(configurableDevice: ConfigurableDevice): EstimoteConnectivity {
        // Each property is read from the device once, when this object is created, so newer rssi
        // or timestamp values need a new object.
        return object : EstimoteConnectivity {
            override val macAddress: ConfigurableMacAddress = adaptMacAddress(configurableDevice)
            override val rssi = configurableDevice.rssi
            override val timestamp: Long = configurableDevice.timestamp.time
            override val deviceId = configurableDevice.deviceId.toHexString()
            override val deviceType: DeviceType = adoptDeviceType(configurableDevice)
            override val bootloaderVersion = configurableDevice.bootloaderVersion
            override val appVersion = configurableDevice.appVersion
            override val shakeToConnect: Boolean = configurableDevice.isShaken
            override val isButtonPressed: Boolean = configurableDevice.isButtonPressed
            override val nearToConnect: Boolean = configurableDevice.isClose
        }
    }

    private fun adaptMacAddress(device: ConfigurableDevice): ConfigurableMacAddress {
        return ConfigurableMacAddress(device)
    }

    /**
     * The when is an expression with no else, so it must cover every constant of the core enum;
     * adding a constant there breaks compilation until it is mapped here, and a null type becomes
     * UNKNOWN.
     */
    private fun adoptDeviceType(device: ConfigurableDevice): DeviceType =
        when (device.type) {
            null -> DeviceType.UNKNOWN
            Type.LOCATION_BEACON -> DeviceType.LOCATION_BEACON
            Type.PROXIMITY_BEACON -> DeviceType.PROXIMITY_BEACON
            Type.NEARABLE -> DeviceType.NEARABLE
            Type.MIRROR -> DeviceType.MIRROR
            Type.LTE_BEACON -> DeviceType.LTE_BEACON
        }
}
