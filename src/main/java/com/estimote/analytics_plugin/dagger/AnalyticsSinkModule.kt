/*
 * Dagger module that exposes the dispatcher as the component's AnalyticsSink, wrapping the
 * proximity sink that the proximity sink module supplies to the same component.
 */
package com.estimote.analytics_plugin.dagger

import com.estimote.analytics_plugin.api.AnalyticsSinkDispatcher
import com.estimote.analytics_plugin.proximity.ProximityAnalyticsSink
import com.estimote.internal_plugins_api.analytics.AnalyticsSink
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
@Singleton
internal class AnalyticsSinkModule {

    /**
     * Singleton scope gives one dispatcher per component, shared by everything injected from it.
     */
    @Provides
    @Singleton
    fun provideAnalyticsSinkDispatcher(proximityAnalyticsSink: ProximityAnalyticsSink): AnalyticsSink {
        return AnalyticsSinkDispatcher(proximityAnalyticsSink = proximityAnalyticsSink)
    }
}
