/*
 * Runs one repeating RxJava timer for each identifier currently entered, calling the supplied
 * action on every tick until that identifier is exited. The map from identifier to subscription is
 * the only state, and exiting disposes of the subscription and removes it.
 */
package com.estimote.analytics_plugin.proximity

import com.estimote.analytics_plugin.proximity.ProximityAnalyticsHeartbeatGenerator.IdentifierData
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

internal class RxProximityAnalyticsHeartbeatGenerator(private val intervalValue: Long, private val intervalUnit: TimeUnit)
  : ProximityAnalyticsHeartbeatGenerator {

  private val trackedIdentifiers = mutableMapOf<IdentifierData, Disposable>()

  override fun enteredIdentifier(identifierData: IdentifierData,
                                 onHeartbeatAction: (IdentifierData) -> Unit) {
    // interval first fires after one full period, not immediately, and by default ticks on
    // RxJava's computation scheduler, so the action runs off the caller's thread.
    val disposable = Observable
        .interval(intervalValue, intervalUnit)
        .subscribe { onHeartbeatAction(identifierData) }

    trackedIdentifiers[identifierData] = disposable
  }

  override fun exitedIdentifier(identifierData: IdentifierData) {
    // An identifier that was never entered gives null here, and the call does nothing.
    trackedIdentifiers.remove(identifierData)?.dispose()
  }
}
