/*
 * Immutable value pairing a device ID with its tag and attachments; as a data class, contexts with
 * equal fields compare equal.
 */
package com.estimote.proximity_sdk.internals.proximity

import com.estimote.proximity_sdk.api.ProximityZoneContext

internal data class EstimoteProximityZoneContext(override val deviceId: String,
                                                 override val tag: String,
                                                 override val attachments: Map<String, String>) : ProximityZoneContext
