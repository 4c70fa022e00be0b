/*
 * Coordinates carried by a DemoEvent, read from the JSON keys lat and long.
 */
package com.estimote.apps.main.cloud.iot

import com.google.gson.annotations.SerializedName

data class DemoEventPayload(
        @SerializedName("lat") val lat: Double,
        @SerializedName("long") val long: Double
)
