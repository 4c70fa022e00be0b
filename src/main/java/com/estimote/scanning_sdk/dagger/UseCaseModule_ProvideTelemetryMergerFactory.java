/*
 * Yields a TelemetryMerger by calling UseCaseModule.provideTelemetryMerger on each get(), with no
 * other dependencies, and throws NullPointerException if the module returns null.
 */
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.telemetry_merger.TelemetryMerger;

import dagger.internal.Factory;

public final class UseCaseModule_ProvideTelemetryMergerFactory implements Factory<TelemetryMerger> {
  private final UseCaseModule module;

  public UseCaseModule_ProvideTelemetryMergerFactory(UseCaseModule module) {
    this.module = module;
  }

  @Override
  public TelemetryMerger get() {
    TelemetryMerger provided = module.provideTelemetryMerger();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<TelemetryMerger> create(UseCaseModule module) {
    return new UseCaseModule_ProvideTelemetryMergerFactory(module);
  }
}
