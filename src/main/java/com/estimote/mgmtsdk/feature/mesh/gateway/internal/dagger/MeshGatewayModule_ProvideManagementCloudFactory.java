/*
 * Turns the module's ManagementCloud provision into a Factory, so anything holding a
 * Provider<ManagementCloud> can obtain one through get(). proxyProvideManagementCloud makes the
 * same call on a module given as an argument.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.management_sdk.configuration_manager.cloud.ManagementCloud;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MeshGatewayModule_ProvideManagementCloudFactory
    implements Factory<ManagementCloud> {
  private final MeshGatewayModule module;

  public MeshGatewayModule_ProvideManagementCloudFactory(MeshGatewayModule module) {
    this.module = module;
  }

  @Override
  public ManagementCloud get() {
    // The module is asked again on each call, and a null return fails here with a
    // NullPointerException rather than reaching a consumer.
    return Preconditions.checkNotNull(
        module.provideManagementCloud(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MeshGatewayModule_ProvideManagementCloudFactory create(MeshGatewayModule module) {
    return new MeshGatewayModule_ProvideManagementCloudFactory(module);
  }

  public static ManagementCloud proxyProvideManagementCloud(MeshGatewayModule instance) {
    return Preconditions.checkNotNull(
        instance.provideManagementCloud(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
