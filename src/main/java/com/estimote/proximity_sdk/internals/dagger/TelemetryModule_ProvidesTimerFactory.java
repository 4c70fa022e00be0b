/*
 * Exposes TelemetryModule.providesTimer as a Dagger Factory of Timer that needs no inputs besides
 * the module. Each get() calls the module anew and throws a NullPointerException if it returns
 * null. create and the static proxy reach the same call statically.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.internal_plugins_api.common.Timer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TelemetryModule_ProvidesTimerFactory implements Factory<Timer> {
  private final TelemetryModule module;

  public TelemetryModule_ProvidesTimerFactory(TelemetryModule module) {
    this.module = module;
  }

  /**
   * Returns whatever providesTimer yields on each call, so sharing a single Timer is left to the
   * module.
   */
  @Override
  public Timer get() {
    return Preconditions.checkNotNull(
        module.providesTimer(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static TelemetryModule_ProvidesTimerFactory create(TelemetryModule module) {
    return new TelemetryModule_ProvidesTimerFactory(module);
  }

  /**
   * Proxies {@link TelemetryModule#providesTimer()}.
   */
  public static Timer proxyProvidesTimer(TelemetryModule instance) {
    return Preconditions.checkNotNull(
        instance.providesTimer(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
