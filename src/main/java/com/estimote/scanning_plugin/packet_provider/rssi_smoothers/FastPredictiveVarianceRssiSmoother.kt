package com.estimote.scanning_plugin.packet_provider.rssi_smoothers

/**
 * Predictive estimator with narrow band adaptation, a simple implementation of the Kalman filter.
 * Works well for smoothing the RSSI values.
 */
class FastPredictiveVarianceRssiSmoother : RssiSmoother {
    private val INITIAL_RSSI = -90.0
    /**
     * A huge starting variance makes the first reading dominate. With dt 0, innovation covariance
     * ≈ 1e12, so x ≈ z.
     */
    private val INITIAL_VARIANCE = 1_000_000_000_000.0
    private val RSSI_MEASUREMENT_NOISE_VARIANCE = 25.0 // approximate variance of a single measurement
    private val RSSI_MODEL_NOISE = 0.1 // increase = less filtering (responsive to current values), decrease = more filtering
    private val RSSI_VELOCITY_MODEL_NOISE = 0.01 // assumed approximate change of RSSI per second

    // state vector:
    //   x - RSSI (position)
    //   v - RSSI velocity
    private var x = INITIAL_RSSI
    private var v = 0.0
    private var filteredRssi = x

    // state covariance matrix:
    //   pXX -- position uncertainty, initially large
    //   pVV -- velocity uncertainty, initially large
    //   pXV -- position-velocity covariance
    //   pVX -- position-velocity covariance
    private var pXX = INITIAL_VARIANCE
    private var pVV = INITIAL_VARIANCE
    private var pVX = 0.0
    private var pXV = 0.0

    private var lastUpdateTimeSeconds = 0.0

    override fun smooth(rssi: Int, timestampSeconds: Double): Double {
        val z = rssi.toDouble()

        var timeDeltaSeconds = 0.0
        // A timestamp of 0 or less marks "no previous sample", so dt stays 0 and no prediction
        // step runs.
        if (lastUpdateTimeSeconds > 0.0) {
            timeDeltaSeconds = timestampSeconds - lastUpdateTimeSeconds
        }
        lastUpdateTimeSeconds = timestampSeconds

        // tmp vars for fast access
        val xc = x
        val vc = v
        val dtpVV = timeDeltaSeconds * pVV
        val Pv = dtpVV + pVX
        val zp = xc + timeDeltaSeconds * vc - z   // innovation
        // Prediction plus measurement noise, e.g. first call: 0 + 1e12 + 25 + 0.
        val COV_INNOVATION = (Pv + pXV) * timeDeltaSeconds + pXX + RSSI_MEASUREMENT_NOISE_VARIANCE + RSSI_MODEL_NOISE * timeDeltaSeconds // innovation covariance

        // new state vector:
        v = vc - Pv * zp / (COV_INNOVATION)
        // Both updates read the saved xc/vc, so assigning v before x is harmless.
        x = z + RSSI_MEASUREMENT_NOISE_VARIANCE * zp / (COV_INNOVATION)

        // update covariance matrix:
        pVV = pVV + RSSI_VELOCITY_MODEL_NOISE * timeDeltaSeconds - Pv * (dtpVV + pXV) / (COV_INNOVATION)
        pVX = Pv * RSSI_MEASUREMENT_NOISE_VARIANCE / (COV_INNOVATION)
        // The covariance matrix is kept symmetric.
        pXV = pVX

        // The result stays below 25, the single-measurement variance, and nears it as the
        // innovation covariance grows.
        pXX = RSSI_MEASUREMENT_NOISE_VARIANCE - RSSI_MEASUREMENT_NOISE_VARIANCE * RSSI_MEASUREMENT_NOISE_VARIANCE / (COV_INNOVATION)
        filteredRssi = x

        return filteredRssi
    }
}
