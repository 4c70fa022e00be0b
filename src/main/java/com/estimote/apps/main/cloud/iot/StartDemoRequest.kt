/*
 * Gson request body naming the device and the demo to start, with snake_case field names.
 */
package com.estimote.apps.main.cloud.iot

import com.google.gson.annotations.SerializedName

data class StartDemoRequest(
        @SerializedName("device_identifier")
        val deviceId: String,
        @SerializedName("demo_identifier")
        val demoId: String)
