package com.estimote.proximity_sdk.internals.proximity.state

/**
 * What an enter or exit of one context did to its zone.
 */
internal enum class ProximityStateChange {
  NO_CHANGE,
  ENTERED,
  EXITED,
  INTERNAL_STATE_CHANGE
}
