/*
 * Smooths RSSI with a two-state filter that tracks a signal level and its rate of change per
 * second. Each reading predicts the level from the previous level plus velocity times elapsed
 * seconds. That prediction is blended with the measurement, weighted through the innovation
 * variance S, and the covariance terms are updated. A gap of more than 5 seconds resets the state.
 * Readings above 20 pass through unfiltered.
 */
package com.estimote.sdk.mirror.context.internal;

import com.estimote.coresdk.recognition.internal.estimators.RssiEstimator;

class FastPredictiveVarianceRssiEstimator implements RssiEstimator {

  /**
   * The start level has a huge variance, so the first reading nearly replaces it.
   */
  private static final double kInitialRssi = -128.0;
  private static final double kInitialVariance = 1E08;
  private static final double kRssiMeasurementNoiseVariance = 81.0;
  private static final double kRssiModelNoise = 2.0;
  private static final double kRssiVelocityModelNoise = 0.04;
  private static final double kTimeScale = 0.5;


  private double x;
  private double v;
  private double pXX;
  private double pXV;
  private double pVX;
  private double pVV;
  private double filteredRssi;
  private Long lastUpdateTime;
  /**
   * In seconds, compared against dT.
   */
  private double timeThresholdToReset = 5.0;

  FastPredictiveVarianceRssiEstimator()
  {
    resetAllValues();
  }

  @Override
  public int filter(int rssi, long timestampMillis) {
    if (rssi > 20) {
      return rssi; // Implausible readings are passed through unfiltered.
    }

    double dT = 0;
    if (lastUpdateTime != null) {
      // Milliseconds are converted to seconds, so the velocity is in RSSI units per second.
      dT = (timestampMillis - lastUpdateTime) / 1000.0;

      if (dT > timeThresholdToReset) { // If this rssi measurement appears more than timeThresholdToReset seconds from the last one, reset all values as no signal before was surely coming from the same source.
        resetAllValues();
        lastUpdateTime = timestampMillis;
        dT = 0;
      }
    }

    lastUpdateTime = timestampMillis;

    double rssiMeasurement = rssi;

    // Copies make every update below use the values from before this step.
    double xCopy = x;
    double vCopy = v;
    double pXXCopy = pXX;
    double pXVCopy = pXV;
    double pVXCopy = pVX;
    double pVVCopy = pVV;

    final double predRssi = xCopy + dT * vCopy;

    final double z = rssiMeasurement;
    final double y = z - predRssi;

    // Predicted covariance terms after moving the state forward by dT seconds.
    final double predC01 = pVVCopy * dT + pVXCopy;
    final double predC10 = pVVCopy * dT + pXVCopy;
    final double predC00 = (predC01 + pXVCopy) * dT + pXXCopy;

    // The innovation variance grows with the predicted level variance, the measurement noise and
    // dT.
    final double S = (predC00 + kRssiMeasurementNoiseVariance) * kTimeScale + kRssiModelNoise * dT;

    final double Std = kRssiVelocityModelNoise * dT;

    v = vCopy + predC01 * kTimeScale * y / S;
    // A large S keeps x close to the measurement z. Example for a first reading of -70 with dT 0:
    // S is about 5e7, so x is -70 minus about 0.00005.
    x = z - y * (kRssiMeasurementNoiseVariance * kTimeScale) / S;
    pVV = pVVCopy + Std / kTimeScale - predC10 * predC01 * kTimeScale / S;
    pVX = kTimeScale * kRssiMeasurementNoiseVariance * predC01 / S;
    pXV = pVX;
    pXX = kRssiMeasurementNoiseVariance - kRssiMeasurementNoiseVariance * kRssiMeasurementNoiseVariance * kTimeScale / S;

    filteredRssi = x;

    // floor rounds toward negative infinity, so the -70.00005 above returns -71, and -70.4 would
    // also give -71.
    return (int) Math.floor(filteredRssi);
  }

  private void resetAllValues()
  {
    x = kInitialRssi;
    v = 0;
    filteredRssi = x;
    pXX = kInitialVariance;
    pVV = kInitialVariance;
    pVX = 0;
    pXV = 0;
  }

}
