/*
 * Dagger injector that fills LastCarrierActivity's viewModelFactory and connectivityFactory
 * fields. injectMembers calls get once on each provider, view model factory first, and each call
 * gives whatever instance its provider returns. The static inject methods set a single field from
 * a ready instance, without a provider.
 */
package com.estimote.apps.main.details.view.activity;

import com.estimote.apps.main.viewmodel.ViewModelFactory;
import com.estimote.connectivity.api.ConnectivityFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LastCarrierActivity_MembersInjector implements MembersInjector<LastCarrierActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<ConnectivityFactory> connectivityFactoryProvider;

  public LastCarrierActivity_MembersInjector(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<ConnectivityFactory> connectivityFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.connectivityFactoryProvider = connectivityFactoryProvider;
  }

  public static MembersInjector<LastCarrierActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<ConnectivityFactory> connectivityFactoryProvider) {
    return new LastCarrierActivity_MembersInjector(viewModelFactoryProvider, connectivityFactoryProvider);
  }

  @Override
  public void injectMembers(LastCarrierActivity instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
    injectConnectivityFactory(instance, connectivityFactoryProvider.get());
  }

  public static void injectViewModelFactory(LastCarrierActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }

  public static void injectConnectivityFactory(LastCarrierActivity instance,
      ConnectivityFactory connectivityFactory) {
    instance.connectivityFactory = connectivityFactory;
  }
}
