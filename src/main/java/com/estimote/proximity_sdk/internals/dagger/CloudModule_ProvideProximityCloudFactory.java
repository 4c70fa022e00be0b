/*
 * Creates the ProximityCloud client by reading SdkInfo and DeviceInfo from providers and passing
 * them to CloudModule.provideProximityCloud, rejecting a null result. In the component, its output
 * feeds only the proximity repository factory, alongside the room database. The component reaches
 * this class through create; the static proxy takes ready values instead of providers.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.cloud_plugin.api.DeviceInfo;
import com.estimote.cloud_plugin.api.SdkInfo;
import com.estimote.proximity_sdk.internals.proximity.cloud.ProximityCloud;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CloudModule_ProvideProximityCloudFactory implements Factory<ProximityCloud> {
  private final CloudModule module;

  private final Provider<SdkInfo> sdkInfoProvider;

  private final Provider<DeviceInfo> deviceInfoProvider;

  public CloudModule_ProvideProximityCloudFactory(
      CloudModule module,
      Provider<SdkInfo> sdkInfoProvider,
      Provider<DeviceInfo> deviceInfoProvider) {
    this.module = module;
    this.sdkInfoProvider = sdkInfoProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  @Override
  public ProximityCloud get() {
    // Each call re-reads both providers and calls the module again. The single shared client per
    // component comes from the memoizing wrapper the component places around this factory, not
    // from this class.
    return Preconditions.checkNotNull(
        module.provideProximityCloud(sdkInfoProvider.get(), deviceInfoProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static CloudModule_ProvideProximityCloudFactory create(
      CloudModule module,
      Provider<SdkInfo> sdkInfoProvider,
      Provider<DeviceInfo> deviceInfoProvider) {
    return new CloudModule_ProvideProximityCloudFactory(module, sdkInfoProvider, deviceInfoProvider);
  }

  public static ProximityCloud proxyProvideProximityCloud(
      CloudModule instance, SdkInfo sdkInfo, DeviceInfo deviceInfo) {
    return Preconditions.checkNotNull(
        instance.provideProximityCloud(sdkInfo, deviceInfo),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
