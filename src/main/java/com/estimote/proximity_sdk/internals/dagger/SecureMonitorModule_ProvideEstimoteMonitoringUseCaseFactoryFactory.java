/*
 * Adapts SecureMonitorModule.provideEstimoteMonitoringUseCaseFactory to a Dagger Factory,
 * producing a MonitoringUseCaseFactory of String and EstimoteLocation. That is the same type
 * SecureMonitorModule_ProvideEstimoteMonitorFactory expects from its provider. Each get() calls
 * the module again and rejects null with a NullPointerException. create and the static proxy give
 * static access to the same behaviour.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.internal_plugins_api.scanning.EstimoteLocation;
import com.estimote.proximity_sdk.internals.monitoring.MonitoringUseCaseFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SecureMonitorModule_ProvideEstimoteMonitoringUseCaseFactoryFactory implements Factory<MonitoringUseCaseFactory<String, EstimoteLocation>> {
  private final SecureMonitorModule module;

  public SecureMonitorModule_ProvideEstimoteMonitoringUseCaseFactoryFactory(
      SecureMonitorModule module) {
    this.module = module;
  }

  /**
   * The result is not cached, so each get() hands back whatever the module returns on that call,
   * possibly a new factory object each time.
   */
  @Override
  public MonitoringUseCaseFactory<String, EstimoteLocation> get() {
    return Preconditions.checkNotNull(
        module.provideEstimoteMonitoringUseCaseFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static SecureMonitorModule_ProvideEstimoteMonitoringUseCaseFactoryFactory create(
      SecureMonitorModule module) {
    return new SecureMonitorModule_ProvideEstimoteMonitoringUseCaseFactoryFactory(module);
  }

  /**
   * Proxies {@link SecureMonitorModule#provideEstimoteMonitoringUseCaseFactory()}.
   */
  public static MonitoringUseCaseFactory<String, EstimoteLocation> proxyProvideEstimoteMonitoringUseCaseFactory(
      SecureMonitorModule instance) {
    return Preconditions.checkNotNull(
        instance.provideEstimoteMonitoringUseCaseFactory(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
