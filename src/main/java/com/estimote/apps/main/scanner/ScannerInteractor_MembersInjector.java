/*
 * Fills the deviceSearch and deviceFilter fields of an already built ScannerInteractor with values
 * taken from two Dagger providers. injectMembers asks each provider for one value per call and
 * passes it to a static setter, search first and then filter. The static setters can also be
 * called on their own with a value that is already at hand.
 */
package com.estimote.apps.main.scanner;

import com.estimote.apps.main.utils.DeviceFilter;
import com.estimote.apps.main.utils.DeviceSearch;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScannerInteractor_MembersInjector implements MembersInjector<ScannerInteractor> {
  private final Provider<DeviceSearch> deviceSearchProvider;

  private final Provider<DeviceFilter> deviceFilterProvider;

  public ScannerInteractor_MembersInjector(
      Provider<DeviceSearch> deviceSearchProvider, Provider<DeviceFilter> deviceFilterProvider) {
    this.deviceSearchProvider = deviceSearchProvider;
    this.deviceFilterProvider = deviceFilterProvider;
  }

  public static MembersInjector<ScannerInteractor> create(
      Provider<DeviceSearch> deviceSearchProvider, Provider<DeviceFilter> deviceFilterProvider) {
    return new ScannerInteractor_MembersInjector(deviceSearchProvider, deviceFilterProvider);
  }

  @Override
  public void injectMembers(ScannerInteractor instance) {
    // Each call goes back to the providers, so whether the same DeviceSearch and DeviceFilter
    // instances are reused depends on what those providers return.
    injectDeviceSearch(instance, deviceSearchProvider.get());
    injectDeviceFilter(instance, deviceFilterProvider.get());
  }

  public static void injectDeviceSearch(
      ScannerInteractor instance, DeviceSearch deviceSearch) {
    instance.deviceSearch = deviceSearch;
  }

  public static void injectDeviceFilter(
      ScannerInteractor instance, DeviceFilter deviceFilter) {
    instance.deviceFilter = deviceFilter;
  }
}
