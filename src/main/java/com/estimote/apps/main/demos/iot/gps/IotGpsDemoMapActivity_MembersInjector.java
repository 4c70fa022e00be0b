/*
 * Sets the viewModelFactory field of an IotGpsDemoMapActivity from a Dagger Provider.
 * injectMembers asks the provider for a factory and passes it to the static
 * injectViewModelFactory, which can also be called directly with a ready value.
 */
package com.estimote.apps.main.demos.iot.gps;

import com.estimote.apps.main.viewmodel.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IotGpsDemoMapActivity_MembersInjector implements MembersInjector<IotGpsDemoMapActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public IotGpsDemoMapActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<IotGpsDemoMapActivity> create(Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new IotGpsDemoMapActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(IotGpsDemoMapActivity instance) {
    // get runs on every injection, and whether the same factory comes back depends on how the
    // provider is scoped.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(IotGpsDemoMapActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
