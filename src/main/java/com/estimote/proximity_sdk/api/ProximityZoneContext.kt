package com.estimote.proximity_sdk.api

/**
 * Describes a beacon with tag that is closest to you, yet within the range specified in
 * [ProximityZone].
 */
interface ProximityZoneContext {

    /**
     * Beacon's tag.
     */
    val tag: String

    /**
     * Beacon's device ID.
     */
    val deviceId: String

    /**
     * All attachments from the beacon.
     */
    val attachments: Map<String, String>
}
