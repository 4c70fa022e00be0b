/*
 * Builds UserAgentHeaderInterceptor instances for Dagger's dependency graph from an SdkInfo and a
 * DeviceInfo, taken from the two providers held since construction.
 */
package com.estimote.cloud_plugin.api;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserAgentHeaderInterceptor_Factory
    implements Factory<UserAgentHeaderInterceptor> {
  private final Provider<SdkInfo> sdkInfoProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  public UserAgentHeaderInterceptor_Factory(
      Provider<SdkInfo> sdkInfoProvider, Provider<DeviceInfo> deviceInfoProvider) {
    this.sdkInfoProvider = sdkInfoProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public UserAgentHeaderInterceptor get() {
    // Each call asks both providers afresh and returns a new interceptor; nothing is cached here.
    return new UserAgentHeaderInterceptor(
        sdkInfoProvider.get(), deviceInfoProvider.get());
  }

  public static Factory<UserAgentHeaderInterceptor> create(
      Provider<SdkInfo> sdkInfoProvider, Provider<DeviceInfo> deviceInfoProvider) {
    return new UserAgentHeaderInterceptor_Factory(sdkInfoProvider, deviceInfoProvider);
  }
}
