/*
 * Supplies the cloud_plugin DeviceInfo from CloudModule.provideDeviceInfo and throws a
 * NullPointerException if the module returns null. It has no dependencies, so get simply forwards
 * to the module. The component memoizes this factory and shares it across the analytics, secure
 * and proximity cloud factories.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.cloud_plugin.api.DeviceInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CloudModule_ProvideDeviceInfoFactory implements Factory<DeviceInfo> {
  private final CloudModule module;

  public CloudModule_ProvideDeviceInfoFactory(CloudModule module) {
    this.module = module;
  }

  @Override
  public DeviceInfo get() {
    return Preconditions.checkNotNull(
        module.provideDeviceInfo(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CloudModule_ProvideDeviceInfoFactory create(CloudModule module) {
    return new CloudModule_ProvideDeviceInfoFactory(module);
  }

  public static DeviceInfo proxyProvideDeviceInfo(CloudModule instance) {
    return Preconditions.checkNotNull(
        instance.provideDeviceInfo(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
