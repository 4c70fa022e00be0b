/*
 * Supplies a ForegroundDemoActivity with its presenter for Dagger. The injector holds a presenter
 * provider, injectMembers() draws one presenter from it per call, and the static injectPresenter()
 * stores that presenter in the activity's field.
 */
package com.estimote.apps.main.demos.proximityonboarding.foregrounddemo;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ForegroundDemoActivity_MembersInjector implements MembersInjector<ForegroundDemoActivity> {
  private final Provider<ForegroundDemoPresenter> presenterProvider;

  public ForegroundDemoActivity_MembersInjector(Provider<ForegroundDemoPresenter> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ForegroundDemoActivity> create(Provider<ForegroundDemoPresenter> presenterProvider) {
    return new ForegroundDemoActivity_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ForegroundDemoActivity instance) {
    // Calling injectMembers() again replaces the field with whatever the provider returns next.
    injectPresenter(instance, presenterProvider.get());
  }

  public static void injectPresenter(ForegroundDemoActivity instance, ForegroundDemoPresenter presenter) {
    instance.presenter = presenter;
  }
}
