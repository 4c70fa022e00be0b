/*
 * Supplies a TelemetryReporter by routing TelemetryModule.providesTelemetryReporter through a
 * Dagger Factory. Each get() takes one AnalyticsCloud and then one Timer from their providers and
 * hands both to the module. A null return becomes a NullPointerException with the fixed message.
 * create wraps the constructor, and the static proxy performs the same null-checked call on
 * dependencies the caller already has.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud;
import com.estimote.internal_plugins_api.common.Timer;
import com.estimote.proximity_sdk.internals.telemetry_reporter.TelemetryReporter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TelemetryModule_ProvidesTelemetryReporterFactory implements Factory<TelemetryReporter> {
  private final TelemetryModule module;

  private final Provider<AnalyticsCloud> analyticsCloudProvider;

  /**
   * Timer source, whose type matches what TelemetryModule_ProvidesTimerFactory produces; it is
   * asked for a value after the analytics cloud on every get().
   */
  private final Provider<Timer> timerProvider;

  public TelemetryModule_ProvidesTelemetryReporterFactory(
      TelemetryModule module,
      Provider<AnalyticsCloud> analyticsCloudProvider,
      Provider<Timer> timerProvider) {
    this.module = module;
    this.analyticsCloudProvider = analyticsCloudProvider;
    this.timerProvider = timerProvider;
  }

  @Override
  public TelemetryReporter get() {
    return Preconditions.checkNotNull(
        module.providesTelemetryReporter(analyticsCloudProvider.get(), timerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static alias for the constructor, taking the same arguments in the same order: module,
   * analytics cloud provider, timer provider.
   */
  public static TelemetryModule_ProvidesTelemetryReporterFactory create(TelemetryModule module,
      Provider<AnalyticsCloud> analyticsCloudProvider, Provider<Timer> timerProvider) {
    return new TelemetryModule_ProvidesTelemetryReporterFactory(module, analyticsCloudProvider, timerProvider);
  }

  /**
   * Proxies {@link TelemetryModule#providesTelemetryReporter(AnalyticsCloud, Timer)}.
   */
  public static TelemetryReporter proxyProvidesTelemetryReporter(TelemetryModule instance,
      AnalyticsCloud analyticsCloud, Timer timer) {
    return Preconditions.checkNotNull(
        instance.providesTelemetryReporter(analyticsCloud, timer),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
