/*
 * Provides a wall-clock timer and the telemetry reporter, which sends through the analytics cloud
 * with times from that timer.
 */
package com.estimote.proximity_sdk.internals.dagger

import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import com.estimote.internal_plugins_api.common.Timer
import com.estimote.proximity_sdk.internals.telemetry_reporter.TelemetryReporter
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
internal class TelemetryModule {

    @Provides
    @Singleton
    fun providesTimer(): Timer = object : Timer {
        // Milliseconds since the Unix epoch from the system clock, so it shifts if the device
        // clock is changed.
        override fun getCurrentEpochTimeInMillis() = System.currentTimeMillis()
    }

    @Provides
    @Singleton
    fun providesTelemetryReporter(analyticsCloud: AnalyticsCloud, timer: Timer) = TelemetryReporter(analyticsCloud, timer)
}
