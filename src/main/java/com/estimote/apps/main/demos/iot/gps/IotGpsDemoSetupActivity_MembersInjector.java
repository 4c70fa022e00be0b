/*
 * Supplies the viewModelFactory field of an IotGpsDemoSetupActivity through a Dagger Provider.
 * injectMembers gets a factory from the provider and delegates to the static
 * injectViewModelFactory, which also lets a caller set the field directly.
 */
package com.estimote.apps.main.demos.iot.gps;

import com.estimote.apps.main.viewmodel.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IotGpsDemoSetupActivity_MembersInjector
    implements MembersInjector<IotGpsDemoSetupActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public IotGpsDemoSetupActivity_MembersInjector(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<IotGpsDemoSetupActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new IotGpsDemoSetupActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(IotGpsDemoSetupActivity instance) {
    // The provider is queried at each injection rather than once in the constructor.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(IotGpsDemoSetupActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
