/*
 * Injects a PlaceBeaconPresenter into a PlaceBeaconActivity for Dagger. create() stores the
 * provider, and injectMembers() fetches one presenter from it on each call and writes it through
 * the static injectPresenter().
 */
package com.estimote.apps.main.demos.proximityonboarding.setup;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PlaceBeaconActivity_MembersInjector implements MembersInjector<PlaceBeaconActivity> {
  private final Provider<PlaceBeaconPresenter> presenterProvider;

  public PlaceBeaconActivity_MembersInjector(Provider<PlaceBeaconPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PlaceBeaconActivity> create(Provider<PlaceBeaconPresenter> presenterProvider) {
    return new PlaceBeaconActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PlaceBeaconActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * A caller can also set the field directly here, bypassing the provider.
   */
  public static void injectPresenter(PlaceBeaconActivity instance, PlaceBeaconPresenter presenter) {
    instance.presenter = presenter;
  }
}
