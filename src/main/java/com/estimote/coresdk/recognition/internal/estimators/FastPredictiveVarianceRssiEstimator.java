package com.estimote.coresdk.recognition.internal.estimators;

/**
 * Predictive Variance Estimator. This version uses only 2 states (RSSI and its velocity).
 *
 * The idea of the filter is to make a prediction of the next RSSI and its variance with
 * a Kalman filter - when a new measurement is obtained, the predicted state is corrected,
 * updating both the RSSI and its variance.
 *
 */
class FastPredictiveVarianceRssiEstimator implements RssiEstimator {
    /**
     * Starting at -128 with a variance of 1e8 makes the first measurement dominate. For example,
     * on the first call pXX is 1e8 and timeInterval is 0, so innovation is about 5e7. The residual
     * is then weighted by roughly 40.5/5e7, and x comes out almost exactly equal to the
     * measurement.
     */
    private static final double kInitialRssi = -128;
    private static final double kInitialVariance = 100000000;
    private static final double kTimeScale = 0.5;

    // These variables describe state of the Kalman filter.
    private double timeThresholdToReset = 5.0;
    private double x; // position (rssi)
    private double v; // velocity
    private double filteredRssi;

    // These variables hold the process covariance P in the Kalman filter;
    // pXX, pXV, pVX, pVV are used instead of a matrix
    private double pXX;
    private double pXV;
    private double pVX;
    private double pVV;

    private Long lastUpdateTime;

    private static final double kRssiMeasurementNoiseVariance = 81.0;
    private static final double kRssiModelNoise = 2.0;
    private static final double kRssiVelocityModelNoise = 0.04;

    FastPredictiveVarianceRssiEstimator(long timeThresholdToReset) {
        // Converted to seconds to match timeInterval, so 5000 ms becomes 5.0.
        this.timeThresholdToReset = timeThresholdToReset/1000.0;
        resetAllValues();
    }

    /**
     * Given a new measurement and its timestamp returns a filtered RSSI value.
     *
     * @param rssiMeasurement Raw RSSI value.
     * @param timestamp       Timestamp.
     * @return                Filtered RSSI value.
     */
    @Override
    public int filter(int rssiMeasurement, long timestamp) {
        if (rssiMeasurement>20) return rssiMeasurement;
        if (rssiMeasurement>20) return rssiMeasurement;
        // Stays 0 on the first call and right after a reset, so no motion is predicted for that
        // step.
        double timeInterval = 0;
        if(lastUpdateTime != null) {
            // time since the last update, in seconds
            timeInterval = (timestamp - lastUpdateTime) / 1000.0;

            // A gap longer than the threshold discards the old state, so a device seen again
            // starts from the initial values instead of being pulled toward a stale estimate.
            if(timeInterval > timeThresholdToReset ) {
                resetAllValues();
                lastUpdateTime = timestamp;
                timeInterval = 0;
            }
        }
        lastUpdateTime = timestamp;
        // Local copies hold the prior state, so every formula below reads old values even after
        // the fields are overwritten.
        double x = this.x, v = this.v, pXX = this.pXX, pXV = this.pXV, pVX = this.pVX, pVV = this.pVV;
        double dtPVV = timeInterval * pVV;
        double pVVpVX = dtPVV + pVX;
        // difference between the predicted position and the measurement
        double residual = -(double) rssiMeasurement + timeInterval * v + x;
        // variance of the residual
        double innovation = ((pVVpVX + pXV) * timeInterval + pXX + kRssiMeasurementNoiseVariance) * kTimeScale
                + kRssiModelNoise * timeInterval;
        this.v = v - pVVpVX * kTimeScale * residual / innovation;
        this.x = rssiMeasurement + residual * (kRssiMeasurementNoiseVariance * kTimeScale) / innovation;
        this.pVV = pVV + timeInterval * kRssiVelocityModelNoise / kTimeScale
                - (dtPVV + pXV) * pVVpVX * kTimeScale / innovation;
        this.pVX = pVVpVX * kRssiMeasurementNoiseVariance * kTimeScale / innovation;
        // covariance is symmetric
        this.pXV = this.pVX;
        // With the numbers from the first call, pXX drops from 1e8 to just under 81, the
        // measurement noise variance.
        this.pXX = kRssiMeasurementNoiseVariance
                - (kRssiMeasurementNoiseVariance * kRssiMeasurementNoiseVariance * kTimeScale) / innovation;
        filteredRssi = this.x;
        // Math.floor rounds toward negative infinity, so -60.4 becomes -61, not -60.
        return (int) Math.floor(filteredRssi);
    }

    private void resetAllValues() {
        x  = kInitialRssi;
        v  = 0.0;
        filteredRssi = x;
        pXX = kInitialVariance;
        pVV = kInitialVariance;
        pVX = 0.0;
        pXV = 0.0;
    }

}
