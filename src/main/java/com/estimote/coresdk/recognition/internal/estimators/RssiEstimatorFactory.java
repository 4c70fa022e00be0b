package com.estimote.coresdk.recognition.internal.estimators;

public class RssiEstimatorFactory {

    /**
     * Creates {@link RssiEstimator} based on provided estimator type.
     * @param type Specifies what estimator to create.
     * @param timeThresholdToReset Time in milliseconds after which the estimator state is reset.
     * @return RssiEstimator instance.
     */
    public RssiEstimator get(EstimatorType type, long timeThresholdToReset) {
        // Any type without its own case gets the pass-through estimator. A null type throws
        // NullPointerException from the switch. The threshold is forwarded in milliseconds.
        switch (type) {
            case BASIC:
                return new BasicRssiEstimator();
            case FAST_PREDICTIVE_VARIANCE:
                return new FastPredictiveVarianceRssiEstimator(timeThresholdToReset);
            default:
                return new BasicRssiEstimator();
        }
    }

}
