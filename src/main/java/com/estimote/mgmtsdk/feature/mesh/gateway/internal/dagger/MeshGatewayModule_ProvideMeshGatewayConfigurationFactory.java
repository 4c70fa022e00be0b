/*
 * Adapts the module's MeshGatewayConfiguration provision to the Factory interface. get() forwards
 * to the stored module and proxyProvideMeshGatewayConfiguration to one the caller supplies, and
 * both refuse null.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.MeshGatewayConfiguration;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MeshGatewayModule_ProvideMeshGatewayConfigurationFactory
    implements Factory<MeshGatewayConfiguration> {
  /**
   * Fixed at construction, so every get() reuses this module and returns whatever it yields at
   * call time.
   */
  private final MeshGatewayModule module;

  public MeshGatewayModule_ProvideMeshGatewayConfigurationFactory(MeshGatewayModule module) {
    this.module = module;
  }

  @Override
  public MeshGatewayConfiguration get() {
    return Preconditions.checkNotNull(
        module.provideMeshGatewayConfiguration(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MeshGatewayModule_ProvideMeshGatewayConfigurationFactory create(
      MeshGatewayModule module) {
    return new MeshGatewayModule_ProvideMeshGatewayConfigurationFactory(module);
  }

  public static MeshGatewayConfiguration proxyProvideMeshGatewayConfiguration(
      MeshGatewayModule instance) {
    // Takes the module as an argument rather than a field, so callers can reach the provision
    // without a factory object. Passing a null instance throws a NullPointerException at the
    // method call.
    return Preconditions.checkNotNull(
        instance.provideMeshGatewayConfiguration(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
