/*
 * Keyed value store with expiry, read by scan use cases per device.
 */
package com.estimote.scanning_sdk.packet_provider.use_cases

interface ExpirationCache<KEY, VALUE> {
    operator fun get(key: KEY): VALUE
    operator fun contains(key: KEY): Boolean
    fun removeExpiredValues()
    fun put(key: KEY, value: VALUE)
}
