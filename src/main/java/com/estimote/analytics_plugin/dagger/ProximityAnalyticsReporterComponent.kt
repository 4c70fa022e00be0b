/*
 * Child Dagger graph, made by AnalyticsSinkComponent.plus, that fills a
 * ProximityAnalyticsReporterFactory; its scoped bindings live as long as this child.
 */
package com.estimote.analytics_plugin.dagger

import com.estimote.analytics_plugin.api.ProximityAnalyticsReporterFactory
import dagger.Subcomponent

@ProximityAnalyticsReporterScope
@Subcomponent(modules = [ProximityAnalyticsReporterModule::class])
internal interface ProximityAnalyticsReporterComponent {
    fun inject(proximityAnalyticsReporterFactory: ProximityAnalyticsReporterFactory)
}
