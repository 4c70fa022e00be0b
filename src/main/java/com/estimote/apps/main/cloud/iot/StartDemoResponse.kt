/*
 * Gson model of a started demo, holding its id and a rexio string.
 */
package com.estimote.apps.main.cloud.iot

import com.google.gson.annotations.SerializedName

data class StartDemoResponse(
        @SerializedName("demo_id")
        val demoId: String,
        @SerializedName("rexio")
        val rexio: String)
