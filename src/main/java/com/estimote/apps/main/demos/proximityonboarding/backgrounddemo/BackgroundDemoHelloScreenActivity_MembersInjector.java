/*
 * Gives a BackgroundDemoHelloScreenActivity its presenter when Dagger injects its members. The
 * provider passed to create() or the constructor is kept, injectMembers() asks it for one
 * presenter per call, and injectPresenter() writes that presenter straight into the activity's
 * field.
 */
package com.estimote.apps.main.demos.proximityonboarding.backgrounddemo;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BackgroundDemoHelloScreenActivity_MembersInjector implements MembersInjector<BackgroundDemoHelloScreenActivity> {
  private final Provider<BackgroundDemoHelloScreenPresenter> presenterProvider;

  public BackgroundDemoHelloScreenActivity_MembersInjector(Provider<BackgroundDemoHelloScreenPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<BackgroundDemoHelloScreenActivity> create(Provider<BackgroundDemoHelloScreenPresenter> presenterProvider) {
    return new BackgroundDemoHelloScreenActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(BackgroundDemoHelloScreenActivity instance) {
    injectPresenter(instance, presenterProvider.get());
  }

  /**
   * Being static, this can assign a presenter obtained elsewhere without building an injector.
   */
  public static void injectPresenter(BackgroundDemoHelloScreenActivity instance,
      BackgroundDemoHelloScreenPresenter presenter) {
    instance.presenter = presenter;
  }
}
