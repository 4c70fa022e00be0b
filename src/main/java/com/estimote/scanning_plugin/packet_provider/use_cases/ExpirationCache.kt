package com.estimote.scanning_plugin.packet_provider.use_cases

/**
 * Contract for a keyed cache whose values can be dropped once they expire.
 */
interface ExpirationCache<in KEY, VALUE> {
    fun put(key: KEY, value: VALUE)
    operator fun get(key: KEY): VALUE
    operator fun contains(key: KEY): Boolean
    fun removeExpiredValues()
}
