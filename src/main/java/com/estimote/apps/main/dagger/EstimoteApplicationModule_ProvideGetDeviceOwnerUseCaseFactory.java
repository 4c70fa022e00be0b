/*
 * Gives Dagger a GetDeviceOwnerUseCase by calling
 * EstimoteApplicationModule.provideGetDeviceOwnerUseCase(), which needs no arguments. Both get()
 * and the static proxy throw NullPointerException if the module returns null.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.domain.GetDeviceOwnerUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteApplicationModule_ProvideGetDeviceOwnerUseCaseFactory implements Factory<GetDeviceOwnerUseCase> {
  /**
   * The only state the factory holds; assigned once.
   */
  private final EstimoteApplicationModule module;

  public EstimoteApplicationModule_ProvideGetDeviceOwnerUseCaseFactory(EstimoteApplicationModule module) {
    this.module = module;
  }

  @Override
  public GetDeviceOwnerUseCase get() {
    // Delegates every time; no instance is retained here.
    return Preconditions.checkNotNull(module.provideGetDeviceOwnerUseCase(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideGetDeviceOwnerUseCaseFactory create(EstimoteApplicationModule module) {
    return new EstimoteApplicationModule_ProvideGetDeviceOwnerUseCaseFactory(module);
  }

  /** Proxies {@link EstimoteApplicationModule#provideGetDeviceOwnerUseCase()}. */
  public static GetDeviceOwnerUseCase proxyProvideGetDeviceOwnerUseCase(EstimoteApplicationModule instance) {
    // For callers that have a module but no factory object.
    return Preconditions.checkNotNull(instance.provideGetDeviceOwnerUseCase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
