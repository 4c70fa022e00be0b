/*
 * Dagger module for the reporter subcomponent, built once per factory create call with the cloud
 * client, device info and heartbeat interval. It assembles the reporter from a timer-backed event
 * factory, an Rx heartbeat generator and an AnalyticsSink. This module does not provide that sink;
 * it comes from the sink component that this module is plussed onto. Every provider is
 * reporter-scoped, so each dependency is built once per subcomponent.
 */
package com.estimote.analytics_plugin.dagger

import com.estimote.analytics_plugin.api.EstimoteAnalyticsEventFactory
import com.estimote.analytics_plugin.common.AndroidTimer
import com.estimote.analytics_plugin.common.DeviceInfo
import com.estimote.analytics_plugin.proximity.EstimoteProximityAnalyticsReporter
import com.estimote.analytics_plugin.proximity.ProximityAnalyticsHeartbeatGenerator
import com.estimote.analytics_plugin.proximity.RxProximityAnalyticsHeartbeatGenerator
import com.estimote.internal_plugins_api.analytics.AnalyticsEventFactory
import com.estimote.internal_plugins_api.analytics.AnalyticsSink
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import com.estimote.internal_plugins_api.common.Timer
import dagger.Module
import dagger.Provides
import java.util.concurrent.TimeUnit

@ProximityAnalyticsReporterScope
@Module
internal class ProximityAnalyticsReporterModule(
    private val analyticsCloud: AnalyticsCloud,
    private val deviceGeneralInfo: DeviceInfo,
    private val heartbeatIntervalValue: Long,
    private val heartbeatIntervalUnit: TimeUnit
) {

    @ProximityAnalyticsReporterScope
    @Provides
    fun provideTimer(): Timer {
        return AndroidTimer()
    }

    /**
     * The event factory stamps events with this scoped timer's epoch time and with the
     * deviceUniqueId from the device info given to the module.
     */
    @ProximityAnalyticsReporterScope
    @Provides
    fun provideAnalyticsEventFactory(timer: Timer): AnalyticsEventFactory {
        return EstimoteAnalyticsEventFactory(deviceInfo = deviceGeneralInfo, timer = timer)
    }

    @ProximityAnalyticsReporterScope
    @Provides
    fun provideAnalyticsHeartBeatGenerator(): ProximityAnalyticsHeartbeatGenerator {
        // The interval value and unit pass through unchanged; the factory's defaults are 30
        // seconds.
        return RxProximityAnalyticsHeartbeatGenerator(
            heartbeatIntervalValue,
            heartbeatIntervalUnit
        )
    }

    @ProximityAnalyticsReporterScope
    @Provides
    fun provideProximityAnalyticsReporter(
        analyticsSink: AnalyticsSink,
        analyticsEventFactory: AnalyticsEventFactory,
        proximityAnalyticsHeartbeatGenerator: ProximityAnalyticsHeartbeatGenerator
    ): ProximityAnalyticsReporter {
        // The arguments are positional: cloud client, event factory, sink, then heartbeat
        // generator.
        return EstimoteProximityAnalyticsReporter(
            analyticsCloud,
            analyticsEventFactory,
            analyticsSink,
            proximityAnalyticsHeartbeatGenerator
        )
    }
}
