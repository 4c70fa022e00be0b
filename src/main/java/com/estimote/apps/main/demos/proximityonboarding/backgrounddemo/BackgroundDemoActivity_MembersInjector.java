/*
 * Fills the presenter field of a BackgroundDemoActivity for Dagger. create() wraps a presenter
 * provider, and injectMembers() pulls one presenter from it and hands it to the static
 * injectPresenter(), which only assigns the field.
 */
package com.estimote.apps.main.demos.proximityonboarding.backgrounddemo;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BackgroundDemoActivity_MembersInjector implements MembersInjector<BackgroundDemoActivity> {
  private final Provider<BackgroundDemoPresenter> presenterProvider;

  public BackgroundDemoActivity_MembersInjector(Provider<BackgroundDemoPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<BackgroundDemoActivity> create(Provider<BackgroundDemoPresenter> presenterProvider) {
    return new BackgroundDemoActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(BackgroundDemoActivity instance) {
    // get() runs on every injection, so whether two activities share a presenter depends on how
    // the provider is scoped.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(BackgroundDemoActivity instance, BackgroundDemoPresenter presenter) {
    instance.presenter = presenter;
  }
}
