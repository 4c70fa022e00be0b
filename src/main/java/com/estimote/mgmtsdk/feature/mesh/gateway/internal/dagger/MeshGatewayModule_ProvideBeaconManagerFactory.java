/*
 * Dagger factory that supplies the component with MeshGatewayModule's BeaconManager. It calls the
 * module's provider on every get() and rejects a null result.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.coresdk.service.BeaconManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the BeaconManager given to the module. In the component, only the command use case
 * consumes it.
 */
public final class MeshGatewayModule_ProvideBeaconManagerFactory implements Factory<BeaconManager> {
  private final MeshGatewayModule module;

  public MeshGatewayModule_ProvideBeaconManagerFactory(MeshGatewayModule module) {  
    this.module = module;
  }

  @Override 
  public BeaconManager get() {  
    // If the module returns null, checkNotNull throws a NullPointerException carrying this
    // message, because the provider is not marked @Nullable.
    return Preconditions.checkNotNull(
        module.provideBeaconManager(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MeshGatewayModule_ProvideBeaconManagerFactory create(MeshGatewayModule module) {  
    return new MeshGatewayModule_ProvideBeaconManagerFactory(module);
  }

  /** Proxies {@link MeshGatewayModule#provideBeaconManager()}. */
  public static BeaconManager proxyProvideBeaconManager(MeshGatewayModule instance) {  
    // Makes the same provider call and null check as get(), but needs no factory instance.
    return Preconditions.checkNotNull(
        instance.provideBeaconManager(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
