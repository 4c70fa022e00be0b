/*
 * Gson model of a demo event. enqueued_at is parsed into a Date, while received_at stays as raw
 * text.
 */
package com.estimote.apps.main.cloud.iot

import com.google.gson.annotations.SerializedName

import java.util.Date

data class DemoEvent(
        @SerializedName("type") val type: String,
        @SerializedName("payload") val payload: DemoEventPayload,
        @SerializedName("enqueued_at") val enqueuedAt: Date,
        @SerializedName("received_at") val receivedAt: String
)
