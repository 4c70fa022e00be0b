/*
 * Supplies a ScanMonitoringUseCase that the module builds from an Android Notification, unlike the
 * neighbouring scan factories, which take a BluetoothScanner. The notification is read from its
 * provider inside get(), once per call, and passed straight to the module. A null use case makes
 * get() throw a NullPointerException.
 */
package com.estimote.apps.main.dagger;

import android.app.Notification;

import com.estimote.apps.main.domain.ScanMonitoringUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class EstimoteApplicationModule_ProvideScanMonitoringUseCaseFactory implements Factory<ScanMonitoringUseCase> {
  private final EstimoteApplicationModule module;

  private final Provider<Notification> notificationProvider;

  public EstimoteApplicationModule_ProvideScanMonitoringUseCaseFactory(
      EstimoteApplicationModule module, Provider<Notification> notificationProvider) {  
    this.module = module;
    this.notificationProvider = notificationProvider;
  }

  @Override
  public ScanMonitoringUseCase get() {  
    // Only the returned use case is null-checked; the notification is passed through unchecked.
    return Preconditions.checkNotNull(
        module.provideScanMonitoringUseCase(notificationProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideScanMonitoringUseCaseFactory create(
      EstimoteApplicationModule module, Provider<Notification> notificationProvider) {  
    return new EstimoteApplicationModule_ProvideScanMonitoringUseCaseFactory(module, notificationProvider);
  }

  /**
   * The caller supplies the notification directly, with the same null check.
   */
  public static ScanMonitoringUseCase proxyProvideScanMonitoringUseCase(
      EstimoteApplicationModule instance, Notification notification) {
    return Preconditions.checkNotNull(
        instance.provideScanMonitoringUseCase(notification), "Cannot return null from a non-@Nullable @Provides method");
  }
}
