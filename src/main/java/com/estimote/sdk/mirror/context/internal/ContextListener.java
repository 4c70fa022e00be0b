/*
 * Gets onEnter with the strongest matching observation when a predicate starts matching, and
 * onExit when it stops.
 */
package com.estimote.sdk.mirror.context.internal;

import com.estimote.sdk.mirror.context.predicates.DeviceObservation;

public interface ContextListener {
  void onEnter(DeviceObservation deviceObservation);
  void onExit();
}
