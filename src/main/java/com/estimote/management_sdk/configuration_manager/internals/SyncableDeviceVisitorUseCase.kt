package com.estimote.management_sdk.configuration_manager.internals

/**
 * A use case a VisitableBeacon runs only when its firmware is at least useCaseMinFirmwareVersion().
 */
abstract class SyncableDeviceVisitorUseCase<T> {

  abstract fun onFirmwareVersionNotSupported(): T

  abstract fun onFirmwareVersionSupported(device: VisitableBeacon): T

  abstract fun useCaseMinFirmwareVersion(): String
}
