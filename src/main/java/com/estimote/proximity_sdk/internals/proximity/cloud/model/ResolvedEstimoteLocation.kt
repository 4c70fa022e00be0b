package com.estimote.proximity_sdk.internals.proximity.cloud.model

import com.google.gson.annotations.SerializedName

/**
 * The location beacon a secure packet came from, as the cloud resolves it.
 */
internal data class ResolvedEstimoteLocation(
  @SerializedName("identifier") val deviceId: String,
  @SerializedName("measured_power") val measuredPower: Int
)
