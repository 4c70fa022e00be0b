package com.estimote.proximity_sdk.internals.monitoring

import io.reactivex.ObservableTransformer

/**
 * Makes, for one zone, the use case that turns scanned packets into the zone's changes:
 * (identifier, true) when the identifier enters, (identifier, false) when it exits.
 */
internal interface MonitoringUseCaseFactory<KEY, PACKET> {
  fun create(zone: MonitoringZone<KEY>): ObservableTransformer<PACKET, Pair<KEY, Boolean>>
}
