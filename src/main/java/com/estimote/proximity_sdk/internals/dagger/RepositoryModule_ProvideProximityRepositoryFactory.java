/*
 * Turns RepositoryModule's repository builder into a Dagger Factory of ProximityRepository. Each
 * get() obtains the Room database and then the cloud client from their providers. It passes both
 * to provideProximityRepository and fails with a NullPointerException if the module returns null.
 * create wraps the constructor, and the proxy method repeats the checked call with dependencies
 * already in hand.
 */
package com.estimote.proximity_sdk.internals.dagger;

import com.estimote.proximity_sdk.internals.proximity.cloud.ProximityCloud;
import com.estimote.proximity_sdk.internals.proximity.repository.ProximityRepository;
import com.estimote.proximity_sdk.internals.proximity.repository.database.ProximityRoomDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryModule_ProvideProximityRepositoryFactory implements Factory<ProximityRepository> {
  private final RepositoryModule module;

  /**
   * Source of the ProximityRoomDatabase; it is asked for its value before the cloud provider, and
   * whether each call yields the same database depends on this provider.
   */
  private final Provider<ProximityRoomDatabase> proximityRoomDatabaseProvider;

  private final Provider<ProximityCloud> proximityCloudProvider;

  public RepositoryModule_ProvideProximityRepositoryFactory(RepositoryModule module,
      Provider<ProximityRoomDatabase> proximityRoomDatabaseProvider,
      Provider<ProximityCloud> proximityCloudProvider) {
    this.module = module;
    this.proximityRoomDatabaseProvider = proximityRoomDatabaseProvider;
    this.proximityCloudProvider = proximityCloudProvider;
  }

  /**
   * The module method, not this factory, decides whether a new repository is built on each call.
   */
  @Override
  public ProximityRepository get() {
    return Preconditions.checkNotNull(
        module.provideProximityRepository(
            proximityRoomDatabaseProvider.get(), proximityCloudProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static RepositoryModule_ProvideProximityRepositoryFactory create(RepositoryModule module,
      Provider<ProximityRoomDatabase> proximityRoomDatabaseProvider,
      Provider<ProximityCloud> proximityCloudProvider) {
    return new RepositoryModule_ProvideProximityRepositoryFactory(module, proximityRoomDatabaseProvider, proximityCloudProvider);
  }

  /**
   * Proxies {@link RepositoryModule#provideProximityRepository(ProximityRoomDatabase, ProximityCloud)}.
   */
  public static ProximityRepository proxyProvideProximityRepository(RepositoryModule instance,
      ProximityRoomDatabase proximityRoomDatabase, ProximityCloud proximityCloud) {
    return Preconditions.checkNotNull(
        instance.provideProximityRepository(proximityRoomDatabase, proximityCloud),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
