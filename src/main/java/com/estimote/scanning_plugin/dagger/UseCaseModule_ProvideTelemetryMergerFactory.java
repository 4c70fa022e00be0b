/*
 * Adapts UseCaseModule's provideTelemetryMerger to Dagger's Factory interface. It takes no
 * dependencies, so get() simply calls the module and rejects null. The merger it yields is the
 * input of the full telemetry use case factory.
 */
package com.estimote.scanning_plugin.dagger;

import com.estimote.scanning_plugin.packet_provider.telemetry_merger.TelemetryMerger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UseCaseModule_ProvideTelemetryMergerFactory implements Factory<TelemetryMerger> {
  private final UseCaseModule module;

  public UseCaseModule_ProvideTelemetryMergerFactory(UseCaseModule module) {
    this.module = module;
  }

  @Override
  public TelemetryMerger get() {
    // Each call reaches the module again. A null return raises NullPointerException with the
    // message.
    return Preconditions.checkNotNull(
        module.provideTelemetryMerger(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TelemetryMerger> create(UseCaseModule module) {
    return new UseCaseModule_ProvideTelemetryMergerFactory(module);
  }
}
