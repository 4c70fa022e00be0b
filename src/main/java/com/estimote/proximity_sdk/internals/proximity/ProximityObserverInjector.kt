/*
 * The component fills this field; because it is lateinit, reading it before inject runs throws.
 */
package com.estimote.proximity_sdk.internals.proximity

import com.estimote.proximity_sdk.api.ProximityObserver
import javax.inject.Inject

/**
 * Receives the observer that DaggerProximityObserverComponent.inject builds.
 */
internal class ProximityObserverInjector {

  @Inject
  lateinit var proximityObserver: ProximityObserver
}
