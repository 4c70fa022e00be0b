/*
 * Provides the cloud clients: SDK info and device info go into each REST client, which authorizes
 * with the app id and token. The secure-packet resolver sends each packet's payload, hex-encoded
 * in a JSON "payload" property, to the cloud and receives a resolved location. The base URL comes
 * from a JVM system property, with a built-in default when it is unset.
 */
package com.estimote.proximity_sdk.internals.dagger

import android.content.Context
import android.os.Build
import com.estimote.android_ketchup.kotlin_goodness.toHexString
import com.estimote.cloud_plugin.api.DeviceInfo
import com.estimote.cloud_plugin.api.SdkInfo
import com.estimote.cloud_plugin.api.createRestApi
import com.estimote.cloud_plugin.common.info.CommonDeviceInfoProvider
import com.estimote.internal_plugins_api.cloud.analytics.AnalyticsCloud
import com.estimote.proximity_sdk.api.EstimoteCloudCredentials
import com.estimote.proximity_sdk.internals.proximity.cloud.EstimoteAnalyticsCloud
import com.estimote.proximity_sdk.internals.proximity.cloud.ProximityCloud
import com.estimote.proximity_sdk.internals.proximity.cloud.SecureCloud
import com.estimote.proximity_sdk.internals.proximity.cloud.model.ResolvedEstimoteLocation
import com.estimote.proximity_sdk.internals.proximity.cloud.resolver.EstimoteLocationSecurePacketResolver
import com.google.gson.JsonObject
import dagger.Module
import dagger.Provides
import io.reactivex.schedulers.Schedulers
import javax.inject.Singleton

/**
 * The cloud clients, authorized with the app's credentials. The base URL is the setting cloud.url.
 */
@Module
internal class CloudModule(private val context: Context, private val cloudCredentials: EstimoteCloudCredentials) {

    /**
     * Sent with the version and the Android release string in SdkInfo.
     */
    private val SDK_NAME = "proximity-sdk"
    private val SDK_VERSION = "1.0.0"
    /**
     * Read once per module instance; a slash is always appended, so a property value "host"
     * becomes "host/".
     */
    private val baseUrl = System.getProperty("cloud.url", "https://cloud.estimote.com") + "/"

    @Provides
    @Singleton
    fun provideSdkInfo(): SdkInfo = SdkInfo(SDK_VERSION, SDK_NAME, Build.VERSION.RELEASE)

    @Provides
    @Singleton
    fun provideDeviceInfo(): DeviceInfo = CommonDeviceInfoProvider().provideGeneralInfo(context)

    /**
     * The request runs on the I/O scheduler: packets arrive on the main thread.
     */
    @Provides
    @Singleton
    fun provideSecureCloud(sdkInfo: SdkInfo, deviceInfo: DeviceInfo): SecureCloud<ResolvedEstimoteLocation> {
        // This client is made once and captured by the lambda, so every resolution reuses it.
        val proximityCloud = createProximityCloud(sdkInfo, deviceInfo)
        // Each payload's bytes become a hex string under the "payload" key before the request is
        // made.
        return SecureCloud { payload ->
            proximityCloud.resolveSecureLocation(JsonObject().apply { addProperty("payload", payload.toHexString()) })
                    .subscribeOn(Schedulers.io())
        }
    }

    /**
     * Built even when secure monitoring is disabled, because the monitor provider takes it as a
     * parameter.
     */
    @Provides
    @Singleton
    fun provideSecurePacketResolver(secureCloud: SecureCloud<ResolvedEstimoteLocation>) =
            EstimoteLocationSecurePacketResolver(secureCloud)

    /**
     * Each provider calls createProximityCloud separately, so the secure cloud, the repository and
     * the analytics cloud each get their own client; Singleton keeps one of each per component.
     */
    @Provides
    @Singleton
    fun provideProximityCloud(sdkInfo: SdkInfo, deviceInfo: DeviceInfo): ProximityCloud = createProximityCloud(sdkInfo, deviceInfo)

    @Provides
    @Singleton
    fun provideAnalyticsCloud(sdkInfo: SdkInfo, deviceInfo: DeviceInfo): AnalyticsCloud =
            EstimoteAnalyticsCloud(createProximityCloud(sdkInfo, deviceInfo))

    /**
     * Every client carries the app id and token from the builder's credentials.
     */
    private fun createProximityCloud(sdkInfo: SdkInfo, deviceInfo: DeviceInfo) =
            createRestApi(ProximityCloud::class.java, baseUrl, cloudCredentials.appId, cloudCredentials.appToken, sdkInfo, deviceInfo)
}
