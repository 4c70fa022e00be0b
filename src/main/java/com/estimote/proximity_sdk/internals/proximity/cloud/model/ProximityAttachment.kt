package com.estimote.proximity_sdk.internals.proximity.cloud.model

import com.google.gson.annotations.SerializedName

/**
 * A device's attachment: its payload holds the tag and the other key-value pairs set for it.
 */
internal data class ProximityAttachment(
  @SerializedName("identifier") val deviceId: String,
  @SerializedName("payload") val payload: Map<String, String>
)
