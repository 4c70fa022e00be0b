package com.estimote.management_sdk.configuration_manager.internals

import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.coresdk.recognition.packets.DeviceType
import com.estimote.coresdk.recognition.utils.DeviceId
import com.estimote.coresdk.recognition.utils.MacAddress
import com.estimote.internal_plugins_api.scanning.EstimoteConnectivity
import com.estimote.internal_plugins_api.scanning.DeviceType as Type

/**
 * The inverse of mgmtsdk's ConfigurableDeviceAdapter: a scanned connectivity packet as the
 * ConfigurableDevice the connection API takes.
 */
class EstimoteConnectivityAdapter {

  /**
   * The packet's timestamp is in nanoseconds since boot, the device's discovery time in
   * milliseconds of the same clock. Connectivity packets carry no measured power; the app's scanner
   * reckons a seen device's distance from it, so the 1 m power it assumes for a beacon stands in.
   */
  fun toConfigurableDevice(packet: EstimoteConnectivity): ConfigurableDevice =
      ConfigurableDevice(
          adaptDeviceType(packet.deviceType),
          DeviceId.fromString(packet.deviceId),
          MacAddress.fromString(packet.macAddress.address),
          packet.appVersion,
          packet.bootloaderVersion,
          packet.shakeToConnect,
          packet.isButtonPressed,
          packet.nearToConnect,
          packet.rssi,
          -72,
          packet.timestamp / 1_000_000)

  /**
   * The other families (UWB beacons, proximity tags, unknown) speak the Location Beacon's protocol.
   */
  private fun adaptDeviceType(type: Type): DeviceType =
      when (type) {
        Type.PROXIMITY_BEACON -> DeviceType.PROXIMITY_BEACON
        Type.NEARABLE -> DeviceType.NEARABLE
        Type.MIRROR -> DeviceType.MIRROR
        Type.LTE_BEACON -> DeviceType.LTE_BEACON
        else -> DeviceType.LOCATION_BEACON
      }
}
