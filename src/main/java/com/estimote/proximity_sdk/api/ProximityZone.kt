/*
 * Holds one zone's tag, its desired mean trigger distance and the callbacks run on enter, exit and
 * context change.
 */
package com.estimote.proximity_sdk.api

import android.support.annotation.Keep

@Keep
interface ProximityZone {
    val tag: String
    val onEnterAction: (ProximityZoneContext) -> Unit
    val onExitAction: (ProximityZoneContext) -> Unit
    val onContextChangeAction: (Set<ProximityZoneContext>) -> Unit
    val desiredMeanTriggerDistance: Double
}
