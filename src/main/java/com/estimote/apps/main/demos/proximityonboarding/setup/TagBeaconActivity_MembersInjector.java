/*
 * Gives a TagBeaconActivity its presenter. The stored provider is asked for one presenter each
 * time injectMembers() runs, and injectPresenter() assigns it to the activity's presenter field.
 */
package com.estimote.apps.main.demos.proximityonboarding.setup;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TagBeaconActivity_MembersInjector implements MembersInjector<TagBeaconActivity> {
  private final Provider<TagBeaconPresenter> presenterProvider;

  public TagBeaconActivity_MembersInjector(Provider<TagBeaconPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<TagBeaconActivity> create(Provider<TagBeaconPresenter> presenterProvider) {
    return new TagBeaconActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(TagBeaconActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * This does the plain assignment, so it overwrites any presenter already set on the activity.
   */
  public static void injectPresenter(TagBeaconActivity instance, TagBeaconPresenter presenter) {
    instance.presenter = presenter;
  }
}
