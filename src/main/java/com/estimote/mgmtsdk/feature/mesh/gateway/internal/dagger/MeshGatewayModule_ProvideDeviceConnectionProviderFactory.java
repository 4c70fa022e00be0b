/*
 * Supplies the DeviceConnectionProvider through the module's no-argument method. In the component
 * only the command use case depends on it.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.mgmtsdk.connection.api.DeviceConnectionProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MeshGatewayModule_ProvideDeviceConnectionProviderFactory implements Factory<DeviceConnectionProvider> {
  private final MeshGatewayModule module;

  public MeshGatewayModule_ProvideDeviceConnectionProviderFactory(MeshGatewayModule module) {  
    this.module = module;
  }

  @Override 
  public DeviceConnectionProvider get() {  
    // Calls the module on each get(). A null return throws a NullPointerException with the given
    // message instead of reaching the command use case.
    return Preconditions.checkNotNull(
        module.provideDeviceConnectionProvider(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MeshGatewayModule_ProvideDeviceConnectionProviderFactory create(MeshGatewayModule module) {  
    return new MeshGatewayModule_ProvideDeviceConnectionProviderFactory(module);
  }

  /** Proxies {@link MeshGatewayModule#provideDeviceConnectionProvider()}. */
  public static DeviceConnectionProvider proxyProvideDeviceConnectionProvider(MeshGatewayModule instance) {  
    // Same call and null check, on a module the caller supplies.
    return Preconditions.checkNotNull(
        instance.provideDeviceConnectionProvider(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
