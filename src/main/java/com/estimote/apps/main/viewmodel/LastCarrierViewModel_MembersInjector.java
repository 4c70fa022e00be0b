/*
 * Dagger members injector that sets LastCarrierViewModel.lteCloud from the provider it was built
 * with.
 */
package com.estimote.apps.main.viewmodel;

import com.estimote.apps.main.cloud.iot.LteBeaconCloud;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LastCarrierViewModel_MembersInjector implements MembersInjector<LastCarrierViewModel> {
  private final Provider<LteBeaconCloud> lteCloudProvider;

  public LastCarrierViewModel_MembersInjector(Provider<LteBeaconCloud> lteCloudProvider) {  
    this.lteCloudProvider = lteCloudProvider;
  }

  public static MembersInjector<LastCarrierViewModel> create(Provider<LteBeaconCloud> lteCloudProvider) {
      return new LastCarrierViewModel_MembersInjector(lteCloudProvider);
  }

  @Override
  public void injectMembers(LastCarrierViewModel instance) {  
    // Takes a new value from the provider on each call and passes it to the static setter, which
    // can also be called on its own to write the field directly.
    injectLteCloud(instance, lteCloudProvider.get());
  }

  public static void injectLteCloud(LastCarrierViewModel instance, LteBeaconCloud lteCloud) {
    instance.lteCloud = lteCloud;
  }
}
