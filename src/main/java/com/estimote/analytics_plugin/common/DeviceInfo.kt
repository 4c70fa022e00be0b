package com.estimote.analytics_plugin.common

/**
 * @param appPackageName application package name
 * @param deviceUniqueId an unique device identifier
 * @param deviceModel eg. samsung-S7-SM-G930K
 * @param platform eg. Android
 */
data class DeviceInfo(
    val appPackageName: String,
    val deviceUniqueId: String,
    val deviceModel: String,
    val platform: String
)
