/*
 * Collects a cache type, a reset threshold and an estimator type, then builds the matching RSSI
 * cache. The threshold defaults to 5000 ms and the estimator to the fast predictive variance one.
 * The setters return the builder for chaining, and build reads the fields at the moment it is
 * called.
 */
package com.estimote.coresdk.recognition.internal.estimators.caches;

import com.estimote.coresdk.recognition.internal.estimators.EstimatorType;

public class RssiCacheBuilder {
    private long timeThresholdToReset;
    private EstimatorType estimatorType;
    private CacheType cacheType;
    private static final int DEFAULT_RESET_THRESHOLD_MILLIS = 5000;
    private static final EstimatorType DEFAULT_ESTIMATOR_TYPE =
            EstimatorType.FAST_PREDICTIVE_VARIANCE;

    public RssiCacheBuilder(CacheType cacheType) {
        this.cacheType = cacheType;
        timeThresholdToReset = DEFAULT_RESET_THRESHOLD_MILLIS;
        estimatorType = DEFAULT_ESTIMATOR_TYPE;
    }

    public RssiCacheBuilder resetThresholdMillis(long timeThresholdToReset) {
        this.timeThresholdToReset = timeThresholdToReset;
        return this;
    }

    public RssiCacheBuilder estimatorType(EstimatorType estimatorType) {
        this.estimatorType = estimatorType;
        return this;
    }

    public RssiCache build() {
        switch (cacheType) {
            case SIMPLE_CACHE:
                return new SimpleRssiCache(timeThresholdToReset, estimatorType);
            // Any cache type other than SIMPLE_CACHE yields a cache that returns raw RSSI, so the
            // threshold and estimator settings are then ignored.
            default:
                return new NoRssiCache();
        }
    }
}
