package com.estimote.management_sdk.configuration_manager.internals

import com.estimote.coresdk.recognition.packets.ConfigurableDevice
import com.estimote.coresdk.repackaged.maven_v3_3_3.ComparableVersion

class VisitableBeacon(val configurableDevice: ConfigurableDevice) {

  /**
   * Versions compare part by part ("4.9.0" < "4.13.0"); an empty or unknown version is below
   * every release.
   */
  fun <T> accept(useCase: SyncableDeviceVisitorUseCase<T>): T =
      if (ComparableVersion(configurableDevice.appVersion) >= ComparableVersion(useCase.useCaseMinFirmwareVersion()))
        useCase.onFirmwareVersionSupported(this)
      else
        useCase.onFirmwareVersionNotSupported()
}
