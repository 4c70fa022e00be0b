/*
 * Builds an observation module wired to the given analytics manager, messenger and time source;
 * every call returns a new, independent instance with empty state.
 */
package com.estimote.coresdk.observation.internal.module;

import com.estimote.coresdk.common.internal.time.SystemTime;
import com.estimote.coresdk.observation.internal.analytics.AnalyticsManager;
import com.estimote.coresdk.service.BeaconServiceMessenger;

public class ObservationModuleFactory {

  public ObservationModule create(AnalyticsManager analyticsManager, BeaconServiceMessenger beaconServiceMessenger,
                                  SystemTime timer) {
    return new ObservationModuleImpl(analyticsManager, beaconServiceMessenger, timer);
  }

}
