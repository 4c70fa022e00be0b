/*
 * Fills LteDetailsActivity's viewModelFactory field for Dagger. create wraps a provider in an
 * injector; each injectMembers call asks the provider for a factory and hands it to the static
 * injectViewModelFactory, which does the plain field assignment and can also be called directly
 * with an existing factory.
 */
package com.estimote.apps.main.activities;

import com.estimote.apps.main.viewmodel.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LteDetailsActivity_MembersInjector
    implements MembersInjector<LteDetailsActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public LteDetailsActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<LteDetailsActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new LteDetailsActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(LteDetailsActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(
      LteDetailsActivity instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
