/*
 * Creates LookingForBeaconsPresenter for Dagger from two scanning dependencies, a
 * ScanConnectivityUseCase and a ScanLocationUseCase. get() resolves both providers and passes the
 * values to EstimoteApplicationModule.provideLookingForBeaconsPresenter(), rejecting a null
 * result; the static proxy accepts already built use cases instead. The providers are set once by
 * the constructor and never reassigned.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.demos.proximityonboarding.setup.LookingForBeaconsPresenter;
import com.estimote.apps.main.domain.ScanConnectivityUseCase;
import com.estimote.apps.main.domain.ScanLocationUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideLookingForBeaconsPresenterFactory implements Factory<LookingForBeaconsPresenter> {
  private final EstimoteApplicationModule module;
  /**
   * Source of the connectivity scanning use case; read first in get().
   */
  private final Provider<ScanConnectivityUseCase> scanConnectivityUseCaseProvider;
  /**
   * Source of the location scanning use case; read second in get().
   */
  private final Provider<ScanLocationUseCase> scanLocationUseCaseProvider;

  public EstimoteApplicationModule_ProvideLookingForBeaconsPresenterFactory(EstimoteApplicationModule module, Provider<ScanConnectivityUseCase> scanConnectivityUseCaseProvider, Provider<ScanLocationUseCase> scanLocationUseCaseProvider) {
    this.module = module;
    this.scanConnectivityUseCaseProvider = scanConnectivityUseCaseProvider;
    this.scanLocationUseCaseProvider = scanLocationUseCaseProvider;
  }

  @Override
  public LookingForBeaconsPresenter get() {
    // Argument order must match the module method, connectivity first and location second. Both
    // providers are queried on every call, and a null presenter throws NullPointerException with
    // the given message.
    return Preconditions.checkNotNull(module.provideLookingForBeaconsPresenter(scanConnectivityUseCaseProvider.get(), scanLocationUseCaseProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideLookingForBeaconsPresenterFactory create(EstimoteApplicationModule module, Provider<ScanConnectivityUseCase> scanConnectivityUseCaseProvider, Provider<ScanLocationUseCase> scanLocationUseCaseProvider) {
    return new EstimoteApplicationModule_ProvideLookingForBeaconsPresenterFactory(module, scanConnectivityUseCaseProvider, scanLocationUseCaseProvider);
  }

  /** Proxies {@link EstimoteApplicationModule#provideLookingForBeaconsPresenter(ScanConnectivityUseCase, ScanLocationUseCase)}. */
  public static LookingForBeaconsPresenter proxyProvideLookingForBeaconsPresenter(EstimoteApplicationModule instance, ScanConnectivityUseCase scanConnectivityUseCase, ScanLocationUseCase scanLocationUseCase) {
    // Direct call with caller-supplied use cases; no providers involved.
    return Preconditions.checkNotNull(instance.provideLookingForBeaconsPresenter(scanConnectivityUseCase, scanLocationUseCase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
