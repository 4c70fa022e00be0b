/*
 * Supplies InternalEstimoteCloudRxWrapper to Dagger via
 * EstimoteApplicationModule.provideEstimoteInternalCloudRxWrapper(). The module method takes no
 * arguments, so this factory holds only the module and no other providers. Both paths throw
 * NullPointerException when the module returns null.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.cloud.InternalEstimoteCloudRxWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteApplicationModule_ProvideEstimoteInternalCloudRxWrapperFactory
        implements Factory<InternalEstimoteCloudRxWrapper> {
  /**
   * Stored once by the constructor and read by get().
   */
  private final EstimoteApplicationModule module;

  public EstimoteApplicationModule_ProvideEstimoteInternalCloudRxWrapperFactory(
          EstimoteApplicationModule module) {
    this.module = module;
  }

  @Override
  public InternalEstimoteCloudRxWrapper get() {
    // No result is kept, so every call asks the module again.
    return Preconditions.checkNotNull(
        module.provideEstimoteInternalCloudRxWrapper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideEstimoteInternalCloudRxWrapperFactory create(
          EstimoteApplicationModule module) {
    return new EstimoteApplicationModule_ProvideEstimoteInternalCloudRxWrapperFactory(module);
  }

  /** Proxies {@link EstimoteApplicationModule#provideEstimoteInternalCloudRxWrapper()}. */
  public static InternalEstimoteCloudRxWrapper proxyProvideEstimoteInternalCloudRxWrapper(
          EstimoteApplicationModule instance) {
    // Static path for callers that pass the module directly.
    return Preconditions.checkNotNull(
        instance.provideEstimoteInternalCloudRxWrapper(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
