/*
 * Sets the beacon, nearable and mirror scanning use cases on a DeviceScanner that already exists,
 * following Dagger's MembersInjector contract. The constructor, or create, stores three providers.
 * injectMembers pulls one value from each and hands it to a static setter that assigns the
 * DeviceScanner field directly, so those fields must be reachable from this package and writable.
 */
package com.estimote.apps.main.scanner.scanner;

import com.estimote.apps.main.domain.scanner.ScanBeaconUseCase;
import com.estimote.apps.main.domain.scanner.ScanMirrorUseCase;
import com.estimote.apps.main.domain.scanner.ScanNearableUseCase;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DeviceScanner_MembersInjector implements MembersInjector<DeviceScanner> {
  private final Provider<ScanBeaconUseCase> scanBeaconUseCaseProvider;

  private final Provider<ScanNearableUseCase> scanNearableUseCaseProvider;

  private final Provider<ScanMirrorUseCase> scanMirrorUseCaseProvider;

  public DeviceScanner_MembersInjector(
      Provider<ScanBeaconUseCase> scanBeaconUseCaseProvider,
      Provider<ScanNearableUseCase> scanNearableUseCaseProvider,
      Provider<ScanMirrorUseCase> scanMirrorUseCaseProvider) {
    this.scanBeaconUseCaseProvider = scanBeaconUseCaseProvider;
    this.scanNearableUseCaseProvider = scanNearableUseCaseProvider;
    this.scanMirrorUseCaseProvider = scanMirrorUseCaseProvider;
  }

  public static MembersInjector<DeviceScanner> create(
      Provider<ScanBeaconUseCase> scanBeaconUseCaseProvider,
      Provider<ScanNearableUseCase> scanNearableUseCaseProvider,
      Provider<ScanMirrorUseCase> scanMirrorUseCaseProvider) {
    return new DeviceScanner_MembersInjector(
        scanBeaconUseCaseProvider, scanNearableUseCaseProvider, scanMirrorUseCaseProvider);
  }

  @Override
  public void injectMembers(DeviceScanner instance) {
    // Runs in the fixed order beacon, nearable, mirror, with one get() per provider on each call;
    // an exception from a later provider leaves the earlier fields already assigned.
    injectScanBeaconUseCase(instance, scanBeaconUseCaseProvider.get());
    injectScanNearableUseCase(instance, scanNearableUseCaseProvider.get());
    injectScanMirrorUseCase(instance, scanMirrorUseCaseProvider.get());
  }

  /**
   * Assigns without a null check and can be called on its own to replace one use case.
   */
  public static void injectScanBeaconUseCase(
      DeviceScanner instance, ScanBeaconUseCase scanBeaconUseCase) {
    instance.scanBeaconUseCase = scanBeaconUseCase;
  }

  public static void injectScanNearableUseCase(
      DeviceScanner instance, ScanNearableUseCase scanNearableUseCase) {
    instance.scanNearableUseCase = scanNearableUseCase;
  }

  public static void injectScanMirrorUseCase(
      DeviceScanner instance, ScanMirrorUseCase scanMirrorUseCase) {
    instance.scanMirrorUseCase = scanMirrorUseCase;
  }
}
