/*
 * Fills the presenter field of a PickBeaconActivity. The injector keeps one presenter provider,
 * calls get() on it in each injectMembers() call, and passes the result to the static
 * injectPresenter(), which only sets the field.
 */
package com.estimote.apps.main.demos.proximityonboarding.setup;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PickBeaconActivity_MembersInjector implements MembersInjector<PickBeaconActivity> {
  private final Provider<PickBeaconPresenter> presenterProvider;

  public PickBeaconActivity_MembersInjector(Provider<PickBeaconPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PickBeaconActivity> create(Provider<PickBeaconPresenter> presenterProvider) {
    return new PickBeaconActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PickBeaconActivity instance) {
    // A new get() on every injection means that the provider's scope controls instance reuse.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(PickBeaconActivity instance, PickBeaconPresenter presenter) {
    instance.presenter = presenter;
  }
}
