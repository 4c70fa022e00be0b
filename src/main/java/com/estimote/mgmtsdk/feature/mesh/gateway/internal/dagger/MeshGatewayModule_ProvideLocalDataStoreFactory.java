/*
 * Exposes the module's LocalDataStore provision as a Factory. An injector holds one instance,
 * built by create or the constructor, and calls get() whenever it needs a LocalDataStore.
 * proxyProvideLocalDataStore runs the same provision on a module passed in directly.
 */
package com.estimote.mgmtsdk.feature.mesh.gateway.internal.dagger;

import com.estimote.mgmtsdk.feature.mesh.gateway.internal.store.LocalDataStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MeshGatewayModule_ProvideLocalDataStoreFactory implements Factory<LocalDataStore> {
  private final MeshGatewayModule module;

  public MeshGatewayModule_ProvideLocalDataStoreFactory(MeshGatewayModule module) {
    this.module = module;
  }

  @Override
  public LocalDataStore get() {
    // Asks the module again on every get(), since this class caches nothing. A null result makes
    // checkNotNull throw a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideLocalDataStore(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static MeshGatewayModule_ProvideLocalDataStoreFactory create(MeshGatewayModule module) {
    return new MeshGatewayModule_ProvideLocalDataStoreFactory(module);
  }

  public static LocalDataStore proxyProvideLocalDataStore(MeshGatewayModule instance) {
    return Preconditions.checkNotNull(
        instance.provideLocalDataStore(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
