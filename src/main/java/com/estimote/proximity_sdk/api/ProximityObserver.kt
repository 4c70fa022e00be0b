package com.estimote.proximity_sdk.api

import android.support.annotation.Keep

/**
 * Observes proximity zones: calls their enter, context-change and exit actions as beacons with the
 * zones' tags come into and go out of their ranges. Built by [ProximityObserverBuilder].
 */
@Keep
interface ProximityObserver {

    fun startObserving(vararg proximityZones: ProximityZone): Handler

    fun startObserving(proximityZones: List<ProximityZone>): Handler

    /**
     * Ends the observation that returned it.
     */
    @Keep
    interface Handler {
        fun stop()
    }
}
