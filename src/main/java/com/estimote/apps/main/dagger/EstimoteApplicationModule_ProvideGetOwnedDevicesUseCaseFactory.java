/*
 * Gives Dagger a GetOwnedDevicesUseCase by delegating to the argument-free
 * EstimoteApplicationModule.provideGetOwnedDevicesUseCase(). create() wraps a module in a factory;
 * the static proxy makes the same call without one. A null from the module is rejected with a
 * NullPointerException.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.domain.GetOwnedDevicesUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteApplicationModule_ProvideGetOwnedDevicesUseCaseFactory implements Factory<GetOwnedDevicesUseCase> {
  /**
   * The module whose method is called on each request.
   */
  private final EstimoteApplicationModule module;

  public EstimoteApplicationModule_ProvideGetOwnedDevicesUseCaseFactory(EstimoteApplicationModule module) {
    this.module = module;
  }

  @Override
  public GetOwnedDevicesUseCase get() {
    // Nothing is cached, so two calls can return different objects if the module builds new ones.
    return Preconditions.checkNotNull(module.provideGetOwnedDevicesUseCase(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideGetOwnedDevicesUseCaseFactory create(EstimoteApplicationModule module) {
    return new EstimoteApplicationModule_ProvideGetOwnedDevicesUseCaseFactory(module);
  }

  /** Proxies {@link EstimoteApplicationModule#provideGetOwnedDevicesUseCase()}. */
  public static GetOwnedDevicesUseCase proxyProvideGetOwnedDevicesUseCase(EstimoteApplicationModule instance) {
    return Preconditions.checkNotNull(instance.provideGetOwnedDevicesUseCase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
