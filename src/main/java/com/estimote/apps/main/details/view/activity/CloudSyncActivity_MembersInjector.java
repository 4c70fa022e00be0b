/*
 * Dagger members injector that sets the viewModelFactory field of a CloudSyncActivity from a
 * provider. The provider is stored at construction and asked for a factory on every injectMembers
 * call. Whether activities share one factory therefore depends on how the provider is scoped.
 */
package com.estimote.apps.main.details.view.activity;

import com.estimote.apps.main.viewmodel.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloudSyncActivity_MembersInjector
    implements MembersInjector<CloudSyncActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public CloudSyncActivity_MembersInjector(Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<CloudSyncActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new CloudSyncActivity_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(CloudSyncActivity instance) {
    // Injection has to run before the activity first uses viewModelFactory.
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(
      CloudSyncActivity instance, ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
