/*
 * Wraps RepositoryModule.provideProximityRoomDatabase as a Dagger Factory that needs no other
 * dependencies. Each get() calls the module again and throws a NullPointerException if it returns
 * null. create and the static proxy offer the same call without using the constructor or without a
 * factory instance.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.proximity_sdk.internals.proximity.repository.database.ProximityRoomDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RepositoryModule_ProvideProximityRoomDatabaseFactory implements Factory<ProximityRoomDatabase> {
  private final RepositoryModule module;

  public RepositoryModule_ProvideProximityRoomDatabaseFactory(RepositoryModule module) {
    this.module = module;
  }

  /**
   * No caching: repeated get() calls invoke the module method repeatedly, so reuse of one database
   * instance is up to the module.
   */
  @Override
  public ProximityRoomDatabase get() {
    return Preconditions.checkNotNull(
        module.provideProximityRoomDatabase(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RepositoryModule_ProvideProximityRoomDatabaseFactory create(RepositoryModule module) {
    return new RepositoryModule_ProvideProximityRoomDatabaseFactory(module);
  }

  /**
   * Proxies {@link RepositoryModule#provideProximityRoomDatabase()}.
   */
  public static ProximityRoomDatabase proxyProvideProximityRoomDatabase(RepositoryModule instance) {
    return Preconditions.checkNotNull(
        instance.provideProximityRoomDatabase(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
