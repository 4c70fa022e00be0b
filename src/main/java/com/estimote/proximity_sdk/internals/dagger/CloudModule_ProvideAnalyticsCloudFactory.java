/*
 * Produces the AnalyticsCloud client from SdkInfo and the cloud_plugin DeviceInfo, reading both
 * from providers when get runs and handing them to CloudModule.provideAnalyticsCloud. The result
 * is null-checked before it is returned. In the component, the same sdk-info and device-info
 * providers also feed the secure cloud and proximity cloud factories, so all three clients receive
 * one shared instance of each.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.cloud_plugin.api.DeviceInfo;
import com.estimote.cloud_plugin.api.SdkInfo;
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CloudModule_ProvideAnalyticsCloudFactory implements Factory<AnalyticsCloud> {
  private final CloudModule module;

  private final Provider<SdkInfo> sdkInfoProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  public CloudModule_ProvideAnalyticsCloudFactory(
      CloudModule module,
      Provider<SdkInfo> sdkInfoProvider,
      Provider<DeviceInfo> deviceInfoProvider) {
    this.module = module;
    this.sdkInfoProvider = sdkInfoProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public AnalyticsCloud get() {
    // sdkInfoProvider.get runs before deviceInfoProvider.get; if either throws, the exception
    // propagates and the module is never called.
    return Preconditions.checkNotNull(
        module.provideAnalyticsCloud(sdkInfoProvider.get(), deviceInfoProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CloudModule_ProvideAnalyticsCloudFactory create(
      CloudModule module,
      Provider<SdkInfo> sdkInfoProvider,
      Provider<DeviceInfo> deviceInfoProvider) {
    return new CloudModule_ProvideAnalyticsCloudFactory(module, sdkInfoProvider, deviceInfoProvider);
  }

  public static AnalyticsCloud proxyProvideAnalyticsCloud(
      CloudModule instance, SdkInfo sdkInfo, DeviceInfo deviceInfo) {
    return Preconditions.checkNotNull(
        instance.provideAnalyticsCloud(sdkInfo, deviceInfo),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
