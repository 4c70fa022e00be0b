/*
 * App and device details; UserAgentHeaderInterceptor reads package name and model.
 */
package com.estimote.cloud_plugin.api

data class DeviceInfo(
    val appPackageName: String,
    val deviceUniqueId: String,
    val deviceModel: String,
    val platform: String
)
