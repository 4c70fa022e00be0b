/*
 * The wire form of one proximity analytics event, posted as a list to
 * v3/analytics/proximity/events; Gson writes each field under its snake_case key.
 */
package com.estimote.proximity_sdk.internals.proximity.cloud.model

import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsEventType
import com.estimote.internal_plugins_api.analytics.proximity.ProximityAnalyticsPacketType
import com.estimote.internal_plugins_api.cloud.analytics.CloudAnalyticsEventModel
import com.google.gson.annotations.SerializedName

/**
 * Every field overrides a member of CloudAnalyticsEventModel. The time is sent under the plain key
 * timestamp, so the unit appears only in the property name.
 */
internal data class CloudProximityAnalyticsEvent(
  @SerializedName("distinct_id") override val distinctId: String,
  @SerializedName("event_type") override val eventType: ProximityAnalyticsEventType,
  @SerializedName("expected_distance") override val expectedDistance: Double,
  @SerializedName("packet_identifier") override val packetIdentifier: String,
  @SerializedName("packet_type") override val packetType: ProximityAnalyticsPacketType,
  @SerializedName("timestamp") override val timestampSeconds: Double,
  @SerializedName("foreground") override val isInForeground: Boolean
) : CloudAnalyticsEventModel
