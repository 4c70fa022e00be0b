package com.estimote.coresdk.observation.internal.analytics;

import android.content.Context;

/**
 * Hands the scanning service the process-wide analytics manager.
 */
public class AnalyticsManagerFactory {

  /**
   * Needs an initialized EstimoteSDK, since the manager talks to the cloud.
   */
  public AnalyticsManager create(Context context) {
    return EstimoteAnalyticsManager.getInstance(context);
  }
}
