/*
 * SDK name, version and Android release, all written into User-Agent.
 */
package com.estimote.cloud_plugin.api

data class SdkInfo(
    val sdkVersionName: String,
    val sdkName: String,
    val androidOsVersion: String
)
