/*
 * Attaches a User-Agent string, built once from SDK and device details, to every request.
 */
package com.estimote.cloud_plugin.api

import okhttp3.Interceptor
import okhttp3.Response
import javax.inject.Inject

internal class UserAgentHeaderInterceptor @Inject constructor(
    sdkInfo: SdkInfo,
    deviceInfo: DeviceInfo,

    ) : Interceptor {

    /**
     * Example: com.example.app, model M1, Android 13, sdk cloud 1.0 give "com.example.app (M1;
     * Android 13) cloud/1.0 like EstimoteSDK/4.12.0".
     */
    private val userAgent =
        "${deviceInfo.appPackageName} (${deviceInfo.deviceModel}; Android ${sdkInfo.androidOsVersion}) ${sdkInfo.sdkName}/${sdkInfo.sdkVersionName} like EstimoteSDK/4.12.0"

    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(buildHeader(chain))

    private fun buildHeader(chain: Interceptor.Chain) =
        chain.request().newBuilder()
            .addHeader("User-Agent", userAgent)
            .build()

}
