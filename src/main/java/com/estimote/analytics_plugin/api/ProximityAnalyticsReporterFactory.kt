package com.estimote.analytics_plugin.api

import android.content.Context
import com.estimote.analytics_plugin.common.DeviceInfo
import com.estimote.analytics_plugin.dagger.AnalyticsSinkModule
import com.estimote.analytics_plugin.dagger.DaggerAnalyticsSinkComponent
import com.estimote.analytics_plugin.dagger.ProximityAnalyticsReporterModule
import com.estimote.analytics_plugin.dagger.ProximityAnalyticsSinkModule
import com.estimote.analytics_plugin.proximity.DummyProximityAnalyticsReporter
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Default event buffer capacity, passed to the sink module as bufferSize.
 */
private const val DEFAULT_BUFFER_SIZE = 10
/**
 * Default for bufferOffset, passed to the buffer together with bufferSize.
 */
private const val DEFAULT_FLUSH_THRESHOLD = 2

/**
 *
 * This factory allows to inject collaborators to the [ProximityAnalyticsReporter].
 *
 * @constructor Creates factory for [ProximityAnalyticsReporter]
 *
 */
class ProximityAnalyticsReporterFactory() {

    /**
     * Set only by inject(this) in create; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    internal lateinit var proximityAnalyticsReporter: ProximityAnalyticsReporter

    /**
     * Create a new [ProximityAnalyticsReporter].
     *
     * @param context used to create an SQLite database
     * @param deviceInfo currently used device information
     * @param analyticsCloud reference to AnalyticsCloud
     * @param bufferSize events queue capacity
     * @param heartbeatIntervalValue interval value between heartbeat events. See [heartbeatIntervalUnit].
     * @param heartbeatIntervalUnit TimeUnit in which heartbeat interval is expressed (e.g. SECONDS)
     *
     * @return new instance of [ProximityAnalyticsReporter]
     */
    fun create(
        context: Context,
        deviceInfo: DeviceInfo,
        analyticsCloud: AnalyticsCloud,
        bufferSize: Int = DEFAULT_BUFFER_SIZE,
        bufferOffset: Int = DEFAULT_FLUSH_THRESHOLD,
        heartbeatIntervalValue: Long = 30L,
        heartbeatIntervalUnit: TimeUnit = TimeUnit.SECONDS
    ): ProximityAnalyticsReporter {
        // A new component is built on every call, so its singletons (database interactor, buffer,
        // sink) are never shared between reporters from separate calls.
        val sinkComponent = DaggerAnalyticsSinkComponent.builder()
                .analyticsSinkModule(AnalyticsSinkModule())
                .proximityAnalyticsSinkModule(ProximityAnalyticsSinkModule(context, analyticsCloud, bufferSize, bufferOffset))
                .build()

        // The subcomponent takes AnalyticsSink from the parent component, so the sink module must
        // already be set on the builder above.
        sinkComponent.plus(ProximityAnalyticsReporterModule(
                analyticsCloud,
                deviceInfo,
                heartbeatIntervalValue, heartbeatIntervalUnit)
        ).inject(this)

        // Each call overwrites the field, so this returns the reporter built by this call.
        return proximityAnalyticsReporter
    }
    /**
     * Create a new dummy reporter.
     *
     * @return new instance of [ProximityAnalyticsReporter]
     */
    fun createDummy(): ProximityAnalyticsReporter {
        return DummyProximityAnalyticsReporter()
    }
}
