/*
 * Dagger factory that builds a RecursiveDevicePropertySaveHandler from an injected
 * DeviceConnection provider.
 */
package com.estimote.mgmtsdk.connection.api.management_sdk_mocks;

import com.estimote.mgmtsdk.connection.api.DeviceConnection;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecursiveDevicePropertySaveHandler_Factory implements Factory<RecursiveDevicePropertySaveHandler> {
  private final Provider<DeviceConnection> deviceConnectionProvider;

  public RecursiveDevicePropertySaveHandler_Factory(Provider<DeviceConnection> deviceConnectionProvider) {
    this.deviceConnectionProvider = deviceConnectionProvider;
  }

  @Override
  public RecursiveDevicePropertySaveHandler get() {
    // The provider is queried on every get, so each call constructs a new handler bound to
    // whatever connection the provider supplies at that moment.
    return new RecursiveDevicePropertySaveHandler(deviceConnectionProvider.get());
  }

  public static RecursiveDevicePropertySaveHandler_Factory create(Provider<DeviceConnection> deviceConnectionProvider) {
    return new RecursiveDevicePropertySaveHandler_Factory(deviceConnectionProvider);
  }
}
