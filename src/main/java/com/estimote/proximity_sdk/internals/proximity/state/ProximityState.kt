package com.estimote.proximity_sdk.internals.proximity.state

/**
 * The change and the items it concerns: the zone's items now for ENTERED and
 * INTERNAL_STATE_CHANGE, the item that left for EXITED.
 */
internal data class ProximityState<T>(val stateChange: ProximityStateChange, val items: Set<T>)
