/*
 * Injects a LoginAsOwnerPresenter into a LoginAsOwnerActivity. create() and the constructor both
 * just store the provider, and each injectMembers() call takes one presenter from it and routes it
 * through the static injectLoginAsOwnerPresenter().
 */
package com.estimote.apps.main.demos.proximityonboarding.cloud;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginAsOwnerActivity_MembersInjector implements MembersInjector<LoginAsOwnerActivity> {
  private final Provider<LoginAsOwnerPresenter> loginAsOwnerPresenterProvider;

  public LoginAsOwnerActivity_MembersInjector(
      Provider<LoginAsOwnerPresenter> loginAsOwnerPresenterProvider) {
    this.loginAsOwnerPresenterProvider = loginAsOwnerPresenterProvider;
  }

  public static MembersInjector<LoginAsOwnerActivity> create(
      Provider<LoginAsOwnerPresenter> loginAsOwnerPresenterProvider) {
    return new LoginAsOwnerActivity_MembersInjector(loginAsOwnerPresenterProvider);
  }

  @Override
  public void injectMembers(LoginAsOwnerActivity instance) {
    injectLoginAsOwnerPresenter(instance, loginAsOwnerPresenterProvider.get());
  }

  /**
   * Only the field assignment lives here, so tests or other code can set a presenter without going
   * through a provider.
   */
  public static void injectLoginAsOwnerPresenter(LoginAsOwnerActivity instance,
      LoginAsOwnerPresenter loginAsOwnerPresenter) {
    instance.loginAsOwnerPresenter = loginAsOwnerPresenter;
  }
}
