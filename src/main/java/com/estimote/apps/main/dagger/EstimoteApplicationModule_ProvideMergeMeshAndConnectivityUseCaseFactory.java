/*
 * Supplies MergeMeshAndConnectivityUseCase to Dagger by calling
 * EstimoteApplicationModule.provideMergeMeshAndConnectivityUseCase(), which takes no arguments.
 * create() wraps a module in a factory whose get() delegates on each call; the static proxy makes
 * the same call for a module passed in directly. A null result is rejected on both paths.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.domain.scanner.MergeMeshAndConnectivityUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteApplicationModule_ProvideMergeMeshAndConnectivityUseCaseFactory implements Factory<MergeMeshAndConnectivityUseCase> {
  /**
   * The module queried on every request; fixed at construction.
   */
  private final EstimoteApplicationModule module;

  public EstimoteApplicationModule_ProvideMergeMeshAndConnectivityUseCaseFactory(EstimoteApplicationModule module) {
    this.module = module;
  }

  @Override
  public MergeMeshAndConnectivityUseCase get() {
    // Nothing is cached here; a null from the module throws NullPointerException with the message
    // below.
    return Preconditions.checkNotNull(module.provideMergeMeshAndConnectivityUseCase(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideMergeMeshAndConnectivityUseCaseFactory create(EstimoteApplicationModule module) {
    return new EstimoteApplicationModule_ProvideMergeMeshAndConnectivityUseCaseFactory(module);
  }

  /** Proxies {@link EstimoteApplicationModule#provideMergeMeshAndConnectivityUseCase()}. */
  public static MergeMeshAndConnectivityUseCase proxyProvideMergeMeshAndConnectivityUseCase(EstimoteApplicationModule instance) {
    // Same null check, without a factory instance.
    return Preconditions.checkNotNull(instance.provideMergeMeshAndConnectivityUseCase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
