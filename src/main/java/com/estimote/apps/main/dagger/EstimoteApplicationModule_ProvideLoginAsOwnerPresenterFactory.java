/*
 * Builds LoginAsOwnerPresenter for Dagger from a single GetDeviceOwnerUseCase dependency, fetched
 * through a provider and passed to EstimoteApplicationModule.provideLoginAsOwnerPresenter(). The
 * provider is stored at construction and consulted only inside get(); the static proxy takes an
 * already resolved use case instead. Either way a null presenter throws NullPointerException.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.demos.proximityonboarding.cloud.LoginAsOwnerPresenter;
import com.estimote.apps.main.domain.GetDeviceOwnerUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideLoginAsOwnerPresenterFactory implements Factory<LoginAsOwnerPresenter> {
  private final EstimoteApplicationModule module;
  /**
   * Held as a provider so the use case is resolved per request rather than when the factory is
   * created.
   */
  private final Provider<GetDeviceOwnerUseCase> getDeviceOwnerUseCaseProvider;

  public EstimoteApplicationModule_ProvideLoginAsOwnerPresenterFactory(EstimoteApplicationModule module, Provider<GetDeviceOwnerUseCase> getDeviceOwnerUseCaseProvider) {
    this.module = module;
    this.getDeviceOwnerUseCaseProvider = getDeviceOwnerUseCaseProvider;
  }

  @Override
  public LoginAsOwnerPresenter get() {
    // Resolves the use case, then hands it to the module; each call repeats both the lookup and
    // the module call.
    return Preconditions.checkNotNull(module.provideLoginAsOwnerPresenter(getDeviceOwnerUseCaseProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideLoginAsOwnerPresenterFactory create(EstimoteApplicationModule module, Provider<GetDeviceOwnerUseCase> getDeviceOwnerUseCaseProvider) {
    return new EstimoteApplicationModule_ProvideLoginAsOwnerPresenterFactory(module, getDeviceOwnerUseCaseProvider);
  }

  /** Proxies {@link EstimoteApplicationModule#provideLoginAsOwnerPresenter(GetDeviceOwnerUseCase)}. */
  public static LoginAsOwnerPresenter proxyProvideLoginAsOwnerPresenter(EstimoteApplicationModule instance, GetDeviceOwnerUseCase getDeviceOwnerUseCase) {
    // Skips the provider and uses the given use case as is.
    return Preconditions.checkNotNull(instance.provideLoginAsOwnerPresenter(getDeviceOwnerUseCase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
