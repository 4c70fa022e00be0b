/*
 * Produces a TimerService from a MeshGatewayConfiguration by calling the module's
 * provideTimeService. get() reads the configuration from its Provider on every call, so each call
 * passes whatever configuration the provider currently yields. The static proxy accepts a
 * configuration directly.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration;
import com.estimote.mgmtsdk.feature.mesh.gateway.internal.time_service.TimerService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MeshGatewayModule_ProvideTimeServiceFactory implements Factory<TimerService> {
  private final MeshGatewayModule module;

  /**
   * Can be MeshGatewayModule_ProvideMeshGatewayConfigurationFactory, whose get() itself asks the
   * module for the configuration.
   */
  private final Provider<MeshGatewayConfiguration> configurationProvider;

  public MeshGatewayModule_ProvideTimeServiceFactory(
      MeshGatewayModule module, Provider<MeshGatewayConfiguration> configurationProvider) {
    this.module = module;
    this.configurationProvider = configurationProvider;
  }

  @Override
  public TimerService get() {
    // A null TimerService from the module ends in a NullPointerException with this message instead
    // of being returned.
    return Preconditions.checkNotNull(
        module.provideTimeService(configurationProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MeshGatewayModule_ProvideTimeServiceFactory create(
      MeshGatewayModule module, Provider<MeshGatewayConfiguration> configurationProvider) {
    return new MeshGatewayModule_ProvideTimeServiceFactory(module, configurationProvider);
  }

  public static TimerService proxyProvideTimeService(
      MeshGatewayModule instance, MeshGatewayConfiguration configuration) {
    return Preconditions.checkNotNull(
        instance.provideTimeService(configuration),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
