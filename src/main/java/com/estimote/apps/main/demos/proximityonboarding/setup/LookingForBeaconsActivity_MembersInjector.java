/*
 * Hands a LookingForBeaconsActivity its presenter through Dagger. The provider given to create()
 * is stored, and on each injectMembers() call one presenter is obtained from it and assigned to
 * the activity's field by injectPresenter().
 */
package com.estimote.apps.main.demos.proximityonboarding.setup;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LookingForBeaconsActivity_MembersInjector implements MembersInjector<LookingForBeaconsActivity> {
  private final Provider<LookingForBeaconsPresenter> presenterProvider;

  public LookingForBeaconsActivity_MembersInjector(
      Provider<LookingForBeaconsPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<LookingForBeaconsActivity> create(
      Provider<LookingForBeaconsPresenter> presenterProvider) {
    return new LookingForBeaconsActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(LookingForBeaconsActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * This static method assigns whatever it receives, including null, with no check.
   */
  public static void injectPresenter(LookingForBeaconsActivity instance,
      LookingForBeaconsPresenter presenter) {
    instance.presenter = presenter;
  }
}
