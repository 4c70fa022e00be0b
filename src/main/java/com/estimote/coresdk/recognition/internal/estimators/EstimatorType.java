package com.estimote.coresdk.recognition.internal.estimators;

public enum EstimatorType {
  /**
   * Passes readings through unchanged.
   */
  BASIC,
  /**
   * Kalman filter over RSSI and its rate of change.
   */
  FAST_PREDICTIVE_VARIANCE
}
