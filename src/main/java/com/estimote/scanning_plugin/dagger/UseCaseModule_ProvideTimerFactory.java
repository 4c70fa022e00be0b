/*
 * Wraps UseCaseModule's provideTimer as a Dagger Factory of Timer. It takes no dependencies, and
 * its result feeds the RSSI expiration cache factory above.
 */
package com.estimote.scanning_plugin.dagger;

import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.Timer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UseCaseModule_ProvideTimerFactory implements Factory<Timer> {
  private final UseCaseModule module;

  public UseCaseModule_ProvideTimerFactory(UseCaseModule module) {
    this.module = module;
  }

  @Override
  public Timer get() {
    // The module is called on every get(). Null is rejected with NullPointerException carrying
    // this message.
    return Preconditions.checkNotNull(
        module.provideTimer(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Timer> create(UseCaseModule module) {
    return new UseCaseModule_ProvideTimerFactory(module);
  }
}
