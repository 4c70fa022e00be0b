/*
 * Builds the SecureCloud typed for ResolvedEstimoteLocation through
 * CloudModule.provideSecureCloud, using SdkInfo and DeviceInfo read from providers when get runs.
 * A null return becomes a NullPointerException. Its output is the input of the secure packet
 * resolver factory, so in the component this client is created the first time the resolver is
 * requested.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.cloud_plugin.api.DeviceInfo;
import com.estimote.cloud_plugin.api.SdkInfo;
import com.estimote.proximity_sdk.internals.proximity.cloud.SecureCloud;
import com.estimote.proximity_sdk.internals.proximity.cloud.model.ResolvedEstimoteLocation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CloudModule_ProvideSecureCloudFactory
    implements Factory<SecureCloud<ResolvedEstimoteLocation>> {
  private final CloudModule module;

  private final Provider<SdkInfo> sdkInfoProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  public CloudModule_ProvideSecureCloudFactory(
      CloudModule module,
      Provider<SdkInfo> sdkInfoProvider,
      Provider<DeviceInfo> deviceInfoProvider) {
    this.module = module;
    this.sdkInfoProvider = sdkInfoProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public SecureCloud<ResolvedEstimoteLocation> get() {
    // The module call receives fresh provider values on each get; in the component both providers
    // are memoized, so repeated calls receive the same SdkInfo and DeviceInfo objects.
    return Preconditions.checkNotNull(
        module.provideSecureCloud(sdkInfoProvider.get(), deviceInfoProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CloudModule_ProvideSecureCloudFactory create(
      CloudModule module,
      Provider<SdkInfo> sdkInfoProvider,
      Provider<DeviceInfo> deviceInfoProvider) {
    return new CloudModule_ProvideSecureCloudFactory(module, sdkInfoProvider, deviceInfoProvider);
  }

  public static SecureCloud<ResolvedEstimoteLocation> proxyProvideSecureCloud(
      CloudModule instance, SdkInfo sdkInfo, DeviceInfo deviceInfo) {
    return Preconditions.checkNotNull(
        instance.provideSecureCloud(sdkInfo, deviceInfo),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
