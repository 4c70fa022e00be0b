/*
 * Dagger's factory for the Context binding. Every get calls the module again without caching, and
 * a null result throws NullPointerException with the message shown.
 */
package com.estimote.scanning_plugin.dagger;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Yields the context the module was built with, and rejects null.
 */
public final class EstimoteScanningSdkModule_ProvideContextFactory implements Factory<Context> {
  private final EstimoteScanningSdkModule module;

  public EstimoteScanningSdkModule_ProvideContextFactory(EstimoteScanningSdkModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Takes the same module as the constructor and yields an equivalent factory.
   */
  public static Factory<Context> create(EstimoteScanningSdkModule module) {
    return new EstimoteScanningSdkModule_ProvideContextFactory(module);
  }
}
