/*
 * Dagger graph from the two sink modules: inject fills an AnalyticsSinkFactory, and plus creates a
 * reporter subcomponent that sees this graph's @Singleton bindings.
 */
package com.estimote.analytics_plugin.dagger

import com.estimote.analytics_plugin.api.AnalyticsSinkFactory
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [AnalyticsSinkModule::class, ProximityAnalyticsSinkModule::class])
internal interface AnalyticsSinkComponent {
    fun inject(analyticsSinkFactory: AnalyticsSinkFactory)
    fun plus(module: ProximityAnalyticsReporterModule): ProximityAnalyticsReporterComponent
}
