/*
 * Supplies the analytics-side DeviceInfo by calling AnalyticsModule.provideDeviceInfo and refusing
 * a null result with a NullPointerException. The component wraps the factory that create returns
 * in a memoizing provider, so the module method runs at most once per component.
 * proxyProvideDeviceInfo makes the same null-checked call without a factory instance.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.analytics_plugin.common.DeviceInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AnalyticsModule_ProvideDeviceInfoFactory implements Factory<DeviceInfo> {
  private final AnalyticsModule module;

  public AnalyticsModule_ProvideDeviceInfoFactory(AnalyticsModule module) {
    this.module = module;
  }

  @Override
  public DeviceInfo get() {
    return Preconditions.checkNotNull(
        module.provideDeviceInfo(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AnalyticsModule_ProvideDeviceInfoFactory create(AnalyticsModule module) {
    return new AnalyticsModule_ProvideDeviceInfoFactory(module);
  }

  public static DeviceInfo proxyProvideDeviceInfo(AnalyticsModule instance) {
    return Preconditions.checkNotNull(
        instance.provideDeviceInfo(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
