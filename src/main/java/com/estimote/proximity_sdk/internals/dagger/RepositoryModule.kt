/*
 * Provides, as singletons, the Room database and the repository that combines it with the cloud
 * client.
 */
package com.estimote.proximity_sdk.internals.dagger

import android.content.Context
import com.estimote.proximity_sdk.internals.proximity.cloud.ProximityCloud
import com.estimote.proximity_sdk.internals.proximity.repository.ProximityRepository
import com.estimote.proximity_sdk.internals.proximity.repository.database.ProximityRoomDatabase
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
internal class RepositoryModule(private val context: Context) {

    @Provides
    @Singleton
    fun provideProximityRoomDatabase() = ProximityRoomDatabase(context)

    /**
     * The repository reads a tag's beacons from the cloud, and the database serves as the cache
     * when the cloud cannot be read.
     */
    @Provides
    @Singleton
    fun provideProximityRepository(proximityRoomDatabase: ProximityRoomDatabase, proximityCloud: ProximityCloud) =
            ProximityRepository(proximityRoomDatabase, proximityCloud)
}
