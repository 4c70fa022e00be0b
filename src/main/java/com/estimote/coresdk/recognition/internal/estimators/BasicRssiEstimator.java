/*
 * Returns each raw RSSI reading unchanged and ignores its timestamp.
 */
package com.estimote.coresdk.recognition.internal.estimators;

/**
 * Does literally nothing.
 */
class BasicRssiEstimator implements RssiEstimator {

    @Override
    public int filter(int rssi, long timestamp) {
        return rssi;
    }
}
