package com.estimote.analytics_plugin.api

import com.estimote.internal_plugins_api.analytics.AnalyticsSink
import javax.inject.Inject

/**
 * Receives the AnalyticsSink that DaggerAnalyticsSinkComponent.inject builds.
 */
class AnalyticsSinkFactory {

    @Inject
    lateinit var analyticsSink: AnalyticsSink
}
