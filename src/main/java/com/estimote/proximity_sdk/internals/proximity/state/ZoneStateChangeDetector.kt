package com.estimote.proximity_sdk.internals.proximity.state

/**
 * Keeps the items inside one zone. The zone is entered with its first item and exited with its
 * last; items coming and going in between change only its state inside.
 */
internal class ZoneStateChangeDetector<T> {

  private val items = linkedSetOf<T>()

  fun onEnter(item: T): ProximityState<T> = when {
    !items.add(item) -> ProximityState(ProximityStateChange.NO_CHANGE, items.toSet())
    items.size == 1 -> ProximityState(ProximityStateChange.ENTERED, items.toSet())
    else -> ProximityState(ProximityStateChange.INTERNAL_STATE_CHANGE, items.toSet())
  }

  fun onExit(item: T): ProximityState<T> = when {
    !items.remove(item) -> ProximityState(ProximityStateChange.NO_CHANGE, items.toSet())
    items.isEmpty() -> ProximityState(ProximityStateChange.EXITED, setOf(item))
    else -> ProximityState(ProximityStateChange.INTERNAL_STATE_CHANGE, items.toSet())
  }
}
