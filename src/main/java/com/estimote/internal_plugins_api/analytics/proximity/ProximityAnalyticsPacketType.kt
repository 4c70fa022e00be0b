/*
 * Packet family an analytics event came from: iBeacon or Estimote Location advertisements.
 */
package com.estimote.internal_plugins_api.analytics.proximity

enum class ProximityAnalyticsPacketType {
    IBEACON,
    ESTIMOTE_LOCATION
}
