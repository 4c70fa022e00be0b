/*
 * Fills six fields of a ScannerPresenter that already exists (five use cases and a
 * RateAppManager), following Dagger's MembersInjector contract. A component gets an instance
 * through create, passing one Provider per dependency. Each injectMembers call then asks every
 * provider for a value and passes it to the matching static setter, which writes straight into the
 * presenter's field. Those fields therefore have to be visible from this package and must not be
 * final.
 */
package com.estimote.apps.main.scanner.presenter;

import com.estimote.apps.main.domain.ScanConnectivityUseCase;
import com.estimote.apps.main.domain.ScanShakingBeaconUseCase;
import com.estimote.apps.main.domain.scanner.ConfirmDeviceSettingsVersionUseCase;
import com.estimote.apps.main.domain.scanner.MergeMeshAndConnectivityUseCase;
import com.estimote.apps.main.domain.scanner.ScanMeshUseCase;
import com.estimote.apps.main.utils.RateAppManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScannerPresenter_MembersInjector implements MembersInjector<ScannerPresenter> {
  /**
   * Each provider field is final and is read only inside injectMembers.
   */
  private final Provider<ScanShakingBeaconUseCase> scanShakingBeaconUseCaseProvider;

  private final Provider<RateAppManager> rateAppManagerProvider;

  private final Provider<ScanMeshUseCase> scanMeshUseCaseProvider;

  private final Provider<ConfirmDeviceSettingsVersionUseCase>
      confirmDeviceSettingsVersionUseCaseProvider;

  private final Provider<MergeMeshAndConnectivityUseCase> mergeMeshAndConnectivityUseCaseProvider;

  private final Provider<ScanConnectivityUseCase> scanConnectivityUseCaseProvider;

  /**
   * Keeps the providers without calling them, so no dependency is resolved until injectMembers
   * runs; arguments are stored as given, with no null check.
   */
  public ScannerPresenter_MembersInjector(
      Provider<ScanShakingBeaconUseCase> scanShakingBeaconUseCaseProvider,
      Provider<RateAppManager> rateAppManagerProvider,
      Provider<ScanMeshUseCase> scanMeshUseCaseProvider,
      Provider<ConfirmDeviceSettingsVersionUseCase> confirmDeviceSettingsVersionUseCaseProvider,
      Provider<MergeMeshAndConnectivityUseCase> mergeMeshAndConnectivityUseCaseProvider,
      Provider<ScanConnectivityUseCase> scanConnectivityUseCaseProvider) {
    this.scanShakingBeaconUseCaseProvider = scanShakingBeaconUseCaseProvider;
    this.rateAppManagerProvider = rateAppManagerProvider;
    this.scanMeshUseCaseProvider = scanMeshUseCaseProvider;
    this.confirmDeviceSettingsVersionUseCaseProvider = confirmDeviceSettingsVersionUseCaseProvider;
    this.mergeMeshAndConnectivityUseCaseProvider = mergeMeshAndConnectivityUseCaseProvider;
    this.scanConnectivityUseCaseProvider = scanConnectivityUseCaseProvider;
  }

  /**
   * Only forwards to the constructor, keeping the same provider order: shaking beacon, rate app,
   * mesh, settings version, merge, connectivity.
   */
  public static MembersInjector<ScannerPresenter> create(
      Provider<ScanShakingBeaconUseCase> scanShakingBeaconUseCaseProvider,
      Provider<RateAppManager> rateAppManagerProvider,
      Provider<ScanMeshUseCase> scanMeshUseCaseProvider,
      Provider<ConfirmDeviceSettingsVersionUseCase> confirmDeviceSettingsVersionUseCaseProvider,
      Provider<MergeMeshAndConnectivityUseCase> mergeMeshAndConnectivityUseCaseProvider,
      Provider<ScanConnectivityUseCase> scanConnectivityUseCaseProvider) {
    return new ScannerPresenter_MembersInjector(
        scanShakingBeaconUseCaseProvider,
        rateAppManagerProvider,
        scanMeshUseCaseProvider,
        confirmDeviceSettingsVersionUseCaseProvider,
        mergeMeshAndConnectivityUseCaseProvider,
        scanConnectivityUseCaseProvider);
  }

  /**
   * Calls get() on each provider once per injection, in field order, so whether two presenters
   * share an instance depends on how each provider is bound. If one get() throws, the fields set
   * before it stay set and the rest are left untouched.
   */
  @Override
  public void injectMembers(ScannerPresenter instance) {
    injectScanShakingBeaconUseCase(instance, scanShakingBeaconUseCaseProvider.get());
    injectRateAppManager(instance, rateAppManagerProvider.get());
    injectScanMeshUseCase(instance, scanMeshUseCaseProvider.get());
    injectConfirmDeviceSettingsVersionUseCase(
        instance, confirmDeviceSettingsVersionUseCaseProvider.get());
    injectMergeMeshAndConnectivityUseCase(instance, mergeMeshAndConnectivityUseCaseProvider.get());
    injectScanConnectivityUseCase(instance, scanConnectivityUseCaseProvider.get());
  }

  /**
   * This setter and the ones below write a single field with no check, so a null value is stored
   * as is; they can be called directly to set one dependency without building the injector.
   */
  public static void injectScanShakingBeaconUseCase(
      ScannerPresenter instance, ScanShakingBeaconUseCase scanShakingBeaconUseCase) {
    instance.scanShakingBeaconUseCase = scanShakingBeaconUseCase;
  }

  public static void injectRateAppManager(
      ScannerPresenter instance, RateAppManager rateAppManager) {
    instance.rateAppManager = rateAppManager;
  }

  public static void injectScanMeshUseCase(
      ScannerPresenter instance, ScanMeshUseCase scanMeshUseCase) {
    instance.scanMeshUseCase = scanMeshUseCase;
  }

  public static void injectConfirmDeviceSettingsVersionUseCase(
      ScannerPresenter instance,
      ConfirmDeviceSettingsVersionUseCase confirmDeviceSettingsVersionUseCase) {
    instance.confirmDeviceSettingsVersionUseCase = confirmDeviceSettingsVersionUseCase;
  }

  public static void injectMergeMeshAndConnectivityUseCase(
      ScannerPresenter instance,
      MergeMeshAndConnectivityUseCase mergeMeshAndConnectivityUseCase) {
    instance.mergeMeshAndConnectivityUseCase = mergeMeshAndConnectivityUseCase;
  }

  public static void injectScanConnectivityUseCase(
      ScannerPresenter instance, ScanConnectivityUseCase scanConnectivityUseCase) {
    instance.scanConnectivityUseCase = scanConnectivityUseCase;
  }
}
