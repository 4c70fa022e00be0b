/*
 * Dagger module for the proximity storage path: a SQLite interactor backs an event buffer, and the
 * buffer plus the cloud client form the proximity sink. The constructor values come from the
 * factory's create call. Each provider is singleton-scoped, so one interactor-buffer-sink chain
 * exists per component.
 */
package com.estimote.analytics_plugin.dagger

import android.content.Context
import com.estimote.analytics_plugin.api.AnalyticsEventsBuffer
import com.estimote.analytics_plugin.proximity.ProximityAnalyticsEventsBuffer
import com.estimote.analytics_plugin.proximity.ProximityAnalyticsSink
import com.estimote.analytics_plugin.proximity.ProximitySQLiteInteractor
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEvent
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
internal class ProximityAnalyticsSinkModule(
    private val context: Context,
    private val analyticsCloud: AnalyticsCloud,
    private val bufferSize: Int,
    private val bufferOffset: Int
) {

    @Provides
    @Singleton
    fun provideProximityAnalyticsSQLiteInteractor(): ProximitySQLiteInteractor {
        // The database name is a fixed literal passed with version 1, so it does not vary with any
        // of the factory's arguments.
        return ProximitySQLiteInteractor(
            context,
            "ESTIMOTE_PROXIMITY_ANALYTICS.db",
            null,
            1
        )
    }

    @Provides
    @Singleton
    fun provideProximityAnalyticsBuffer(sqliteInteractor: ProximitySQLiteInteractor): AnalyticsEventsBuffer<ProximityAnalyticsEvent> {
        // bufferSize is the capacity (factory default 10), and bufferOffset defaults to 2, the
        // factory's flush threshold constant.
        return ProximityAnalyticsEventsBuffer(
            bufferSize,
            bufferOffset,
            sqliteInteractor
        )
    }

    @Provides
    @Singleton
    fun provideProximityAnalyticsSink(buffer: AnalyticsEventsBuffer<ProximityAnalyticsEvent>): ProximityAnalyticsSink {
        // The sink receives the same singleton buffer that the interactor feeds.
        return ProximityAnalyticsSink(
            analyticsCloud,
            buffer
        )
    }
}
