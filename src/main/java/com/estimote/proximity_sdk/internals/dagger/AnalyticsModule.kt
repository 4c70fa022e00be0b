/*
 * Provides the device info and the analytics reporter to the observer's dependency graph as
 * singletons, so every consumer shares one reporter.
 */
package com.estimote.proximity_sdk.internals.dagger

import android.content.Context
import com.estimote.analytics_plugin.api.ProximityAnalyticsReporterFactory
import com.estimote.analytics_plugin.common.DeviceInfo
import com.estimote.cloud_plugin.common.info.CommonDeviceInfoProvider
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsReporter
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * With analytics reporting disabled the reporter reports nothing.
 */
@Module
internal class AnalyticsModule(private val context: Context, private val analyticsReportingEnabled: Boolean) {

    /**
     * Copies four fields of the common device info into the analytics plugin's own DeviceInfo
     * type.
     */
    @Provides
    @Singleton
    fun provideDeviceInfo(): DeviceInfo = CommonDeviceInfoProvider().provideGeneralInfo(context)
            .run { DeviceInfo(appPackageName, deviceUniqueId, deviceModel, platform) }

    /**
     * The flag is fixed when the module is built; when it is false the dummy reporter is used, and
     * the injected analytics cloud is not passed on.
     */
    @Provides
    @Singleton
    fun provideProximityAnalyticsReporter(deviceInfo: DeviceInfo, analyticsCloud: AnalyticsCloud): ProximityAnalyticsReporter =
            if (analyticsReportingEnabled) ProximityAnalyticsReporterFactory().create(context, deviceInfo, analyticsCloud)
            else ProximityAnalyticsReporterFactory().createDummy()
}
