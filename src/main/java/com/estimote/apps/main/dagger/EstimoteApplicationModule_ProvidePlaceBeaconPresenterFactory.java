/*
 * Supplies a PlaceBeaconPresenter by passing a GetBeaconColorUseCase, taken from its provider on
 * each call, to the module's providePlaceBeaconPresenter. Nothing is cached here, so each get()
 * reaches the module anew, and a null result ends in a NullPointerException.
 */
package com.estimote.apps.main.dagger;

import com.estimote.apps.main.demos.proximityonboarding.setup.PlaceBeaconPresenter;
import com.estimote.apps.main.domain.GetBeaconColorUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvidePlaceBeaconPresenterFactory implements Factory<PlaceBeaconPresenter> {
  private final EstimoteApplicationModule module;

  private final Provider<GetBeaconColorUseCase> getBeaconColorUseCaseProvider;

  public EstimoteApplicationModule_ProvidePlaceBeaconPresenterFactory(
      EstimoteApplicationModule module, Provider<GetBeaconColorUseCase> getBeaconColorUseCaseProvider) {  
    this.module = module;
    this.getBeaconColorUseCaseProvider = getBeaconColorUseCaseProvider;
  }

  @Override
  public PlaceBeaconPresenter get() {  
    return Preconditions.checkNotNull(
        module.providePlaceBeaconPresenter(getBeaconColorUseCaseProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only wraps the constructor. The module and provider are stored as given and not checked for
   * null here, so a null one fails later inside get().
   */
  public static EstimoteApplicationModule_ProvidePlaceBeaconPresenterFactory create(
      EstimoteApplicationModule module, Provider<GetBeaconColorUseCase> getBeaconColorUseCaseProvider) {  
    return new EstimoteApplicationModule_ProvidePlaceBeaconPresenterFactory(module, getBeaconColorUseCaseProvider);
  }

  /**
   * Direct path for callers that already hold the use case, bypassing the provider.
   */
  public static PlaceBeaconPresenter proxyProvidePlaceBeaconPresenter(
      EstimoteApplicationModule instance, GetBeaconColorUseCase getBeaconColorUseCase) {
    return Preconditions.checkNotNull(
        instance.providePlaceBeaconPresenter(getBeaconColorUseCase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
