/*
 * Supplies the scanning Notification to Dagger by calling provideScanningNotification on the held
 * module each time get runs, with no caching in this class. The static proxy method makes the same
 * call on a module instance the caller passes in. Both reject a null result with a
 * NullPointerException carrying the fixed message, because the provider method is not marked
 * @Nullable.
 */
package com.estimote.apps.main.dagger;

import android.app.Notification;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EstimoteApplicationModule_ProvideScanningNotificationFactory
    implements Factory<Notification> {
  private final EstimoteApplicationModule module;

  public EstimoteApplicationModule_ProvideScanningNotificationFactory(
      EstimoteApplicationModule module) {
    this.module = module;
  }

  @Override
  public Notification get() {
    return Preconditions.checkNotNull(
        module.provideScanningNotification(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static EstimoteApplicationModule_ProvideScanningNotificationFactory create(
      EstimoteApplicationModule module) {
    return new EstimoteApplicationModule_ProvideScanningNotificationFactory(module);
  }

  public static Notification proxyProvideScanningNotification(
      EstimoteApplicationModule instance) {
    return Preconditions.checkNotNull(
        instance.provideScanningNotification(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
