/*
 * Builds the ProximityAnalyticsReporter from an analytics DeviceInfo and an AnalyticsCloud. Both
 * are fetched from injected providers at the moment get runs and passed to
 * AnalyticsModule.provideProximityAnalyticsReporter. A null reply raises a NullPointerException
 * carrying the message shown. The static proxy method does the same work with values already in
 * hand, skipping the providers.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.analytics_plugin.common.DeviceInfo;
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter;
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsModule_ProvideProximityAnalyticsReporterFactory
    implements Factory<ProximityAnalyticsReporter> {
  private final AnalyticsModule module;

  /**
   * Yields the analytics_plugin DeviceInfo, not the cloud_plugin type of the same simple name; in
   * the component this is the provider held in provideDeviceInfoProvider2.
   */
  private final Provider<DeviceInfo> deviceInfoProvider;

  private final Provider<AnalyticsCloud> analyticsCloudProvider;

  public AnalyticsModule_ProvideProximityAnalyticsReporterFactory(
      AnalyticsModule module,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<AnalyticsCloud> analyticsCloudProvider) {
    this.module = module;
    this.deviceInfoProvider = deviceInfoProvider;
    this.analyticsCloudProvider = analyticsCloudProvider;
  }

  @Override
  public ProximityAnalyticsReporter get() {
    // Both dependencies are read on every call, device info first and then the cloud, because Java
    // evaluates arguments left to right; any reuse of instances comes from the providers
    // themselves.
    return Preconditions.checkNotNull(
        module.provideProximityAnalyticsReporter(
            deviceInfoProvider.get(), analyticsCloudProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static AnalyticsModule_ProvideProximityAnalyticsReporterFactory create(
      AnalyticsModule module,
      Provider<DeviceInfo> deviceInfoProvider,
      Provider<AnalyticsCloud> analyticsCloudProvider) {
    return new AnalyticsModule_ProvideProximityAnalyticsReporterFactory(
        module, deviceInfoProvider, analyticsCloudProvider);
  }

  public static ProximityAnalyticsReporter proxyProvideProximityAnalyticsReporter(
      AnalyticsModule instance, DeviceInfo deviceInfo, AnalyticsCloud analyticsCloud) {
    return Preconditions.checkNotNull(
        instance.provideProximityAnalyticsReporter(deviceInfo, analyticsCloud),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
