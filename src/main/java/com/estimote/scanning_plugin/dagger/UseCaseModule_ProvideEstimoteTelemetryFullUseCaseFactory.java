/*
 * Wraps UseCaseModule's provideEstimoteTelemetryFullUseCase as a Dagger Factory for
 * EstimoteTelemetryFullScanUseCase. Unlike the scan factories beside it, its only input is a
 * TelemetryMerger provider, which is resolved anew on each get() call and passed straight to the
 * module method.
 */
package com.estimote.scanning_plugin.dagger;

import com.estimote.scanning_plugin.packet_provider.telemetry_merger.TelemetryMerger;
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteTelemetryFullScanUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UseCaseModule_ProvideEstimoteTelemetryFullUseCaseFactory implements Factory<EstimoteTelemetryFullScanUseCase> {
  private final UseCaseModule module;

  private final Provider<TelemetryMerger> telemetryMergerProvider;

  public UseCaseModule_ProvideEstimoteTelemetryFullUseCaseFactory(UseCaseModule module,
      Provider<TelemetryMerger> telemetryMergerProvider) {
    this.module = module;
    this.telemetryMergerProvider = telemetryMergerProvider;
  }

  @Override
  public EstimoteTelemetryFullScanUseCase get() {
    // The merger is fetched per call, not at construction. A null result from the module throws
    // NullPointerException with this message.
    return Preconditions.checkNotNull(
        module.provideEstimoteTelemetryFullUseCase(telemetryMergerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<EstimoteTelemetryFullScanUseCase> create(UseCaseModule module,
      Provider<TelemetryMerger> telemetryMergerProvider) {
    return new UseCaseModule_ProvideEstimoteTelemetryFullUseCaseFactory(module, telemetryMergerProvider);
  }
}
