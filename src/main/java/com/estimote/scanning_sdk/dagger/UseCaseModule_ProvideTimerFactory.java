/*
 * Yields the Timer from UseCaseModule.provideTimer each time get() is called. A null result is
 * turned into a NullPointerException instead of being returned.
 */
package com.estimote.scanning_sdk.dagger;

import com.estimote.scanning_sdk.packet_provider.rssi_smoothers.Timer;

import dagger.internal.Factory;

public final class UseCaseModule_ProvideTimerFactory implements Factory<Timer> {
  private final UseCaseModule module;

  public UseCaseModule_ProvideTimerFactory(UseCaseModule module) {
    this.module = module;
  }

  @Override
  public Timer get() {
    Timer provided = module.provideTimer();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Timer> create(UseCaseModule module) {
    return new UseCaseModule_ProvideTimerFactory(module);
  }
}
