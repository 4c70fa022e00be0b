/*
 * UWB packet: device id, whether ranging is in progress, and Float distance estimates keyed by
 * string.
 */
package com.estimote.internal_plugins_api.scanning

interface EstimoteUwb : Packet {
    val deviceId: String
    val rangingInProgress: Boolean
    val distanceEstimates: Map<String, Float>
}
