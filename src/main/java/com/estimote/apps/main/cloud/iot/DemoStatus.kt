/*
 * Gson model of a demo's status for one device, mapping snake_case JSON keys to camelCase
 * properties.
 */
package com.estimote.apps.main.cloud.iot

import com.google.gson.annotations.SerializedName

data class DemoStatus(
        @SerializedName("demo_id") val demoId: String,
        @SerializedName("device_identifier") val deviceId: String,
        @SerializedName("demo_uapp_status") val status: String
)
