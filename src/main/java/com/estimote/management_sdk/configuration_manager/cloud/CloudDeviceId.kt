package com.estimote.management_sdk.configuration_manager.cloud

/**
 * A device identifier as hex; Retrofit puts toString() in the path.
 */
class CloudDeviceId(private val hex: String) {
  override fun toString() = hex
}
