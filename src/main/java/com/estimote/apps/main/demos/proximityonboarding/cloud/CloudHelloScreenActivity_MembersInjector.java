/*
 * Sets the cloudHelloScreenPresenter field of a CloudHelloScreenActivity through Dagger's
 * MembersInjector contract. The stored provider is queried once in each injectMembers() call, and
 * the result goes through the static injectCloudHelloScreenPresenter(), which does the plain field
 * assignment and can be called directly.
 */
package com.estimote.apps.main.demos.proximityonboarding.cloud;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloudHelloScreenActivity_MembersInjector implements MembersInjector<CloudHelloScreenActivity> {
  private final Provider<CloudHelloScreenPresenter> cloudHelloScreenPresenterProvider;

  public CloudHelloScreenActivity_MembersInjector(
      Provider<CloudHelloScreenPresenter> cloudHelloScreenPresenterProvider) {
    this.cloudHelloScreenPresenterProvider = cloudHelloScreenPresenterProvider;
  }

  public static MembersInjector<CloudHelloScreenActivity> create(
      Provider<CloudHelloScreenPresenter> cloudHelloScreenPresenterProvider) {
    return new CloudHelloScreenActivity_MembersInjector(cloudHelloScreenPresenterProvider);
  }

  @Override
  public void injectMembers(CloudHelloScreenActivity instance) {
    // The presenter comes from the provider at injection time, so any scoping of shared or fresh
    // instances is decided by that provider, not here.
    injectCloudHelloScreenPresenter(instance, cloudHelloScreenPresenterProvider.get());
  }

  public static void injectCloudHelloScreenPresenter(CloudHelloScreenActivity instance,
      CloudHelloScreenPresenter cloudHelloScreenPresenter) {
    instance.cloudHelloScreenPresenter = cloudHelloScreenPresenter;
  }
}
