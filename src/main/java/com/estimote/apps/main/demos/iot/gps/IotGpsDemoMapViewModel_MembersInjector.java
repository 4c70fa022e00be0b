/*
 * Sets the lteBeaconCloud field of an IotGpsDemoMapViewModel from a Dagger Provider. injectMembers
 * fetches a value and passes it on to the static injectLteBeaconCloud, which writes the field.
 */
package com.estimote.apps.main.demos.iot.gps;

import com.estimote.apps.main.cloud.iot.LteBeaconCloud;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class IotGpsDemoMapViewModel_MembersInjector implements MembersInjector<IotGpsDemoMapViewModel> {
  private final Provider<LteBeaconCloud> lteBeaconCloudProvider;

  public IotGpsDemoMapViewModel_MembersInjector(Provider<LteBeaconCloud> lteBeaconCloudProvider) {
    this.lteBeaconCloudProvider = lteBeaconCloudProvider;
  }

  public static MembersInjector<IotGpsDemoMapViewModel> create(Provider<LteBeaconCloud> lteBeaconCloudProvider) {
    return new IotGpsDemoMapViewModel_MembersInjector(lteBeaconCloudProvider);
  }

  @Override
  public void injectMembers(IotGpsDemoMapViewModel instance) {
    // A value is taken from the provider at each injection, so its scope decides whether instances
    // are shared.
    injectLteBeaconCloud(instance, lteBeaconCloudProvider.get());
  }

  public static void injectLteBeaconCloud(IotGpsDemoMapViewModel instance,
      LteBeaconCloud lteBeaconCloud) {
    instance.lteBeaconCloud = lteBeaconCloud;
  }
}
