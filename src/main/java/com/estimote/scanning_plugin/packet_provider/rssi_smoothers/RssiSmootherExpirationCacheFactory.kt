/*
 * Builds caches that give each string key its own FastPredictiveVarianceRssiSmoother and drop any
 * smoother that goes unused for 1000 ms.
 */
package com.estimote.scanning_plugin.packet_provider.rssi_smoothers

import com.estimote.scanning_plugin.packet_provider.use_cases.ExpirationCache

class RssiSmootherExpirationCacheFactory(private val timer: Timer) : ExpirationCacheFactory<String, RssiSmoother> {

    override fun create(): ExpirationCache<String, RssiSmoother> {
        // Cache and policy share one timer, so stored timestamps and expiry checks use the same
        // clock.
        return TimeExpirationCache(timer, { FastPredictiveVarianceRssiSmoother() },
                TimeExpirationPolicy(expirationTimeMillis = 1000, timer = timer))
    }
}
