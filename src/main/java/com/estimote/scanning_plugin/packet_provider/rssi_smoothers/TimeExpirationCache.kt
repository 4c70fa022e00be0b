/*
 * Caches one value per key with the time it was last stored, creating missing values lazily
 * through the loader. Each get first purges every expired entry, then either loads a new value or
 * stores the existing one again so that its timestamp refreshes. The supplied policy judges expiry
 * against times from the same timer, so an entry survives only while it keeps being read.
 */
package com.estimote.scanning_plugin.packet_provider.rssi_smoothers

import com.estimote.scanning_plugin.packet_provider.use_cases.ExpirationCache

class TimeExpirationCache<KEY, VALUE>(private val timer: Timer,
                                      private val loader: (KEY) -> VALUE,
                                      private val expirationPolicy: ExpirationPolicy) : ExpirationCache<KEY, VALUE> {
    /**
     * Maps each key to a pair of its last put time in milliseconds and its value.
     */
    private val map = mutableMapOf<KEY, Pair<Long, VALUE>>()

    override operator fun get(key: KEY): VALUE {
        removeExpiredValues()
        val pair = map[key]

        return if (pair == null || expirationPolicy.hasExpired(pair.first)) {
            loadNewValueForKey(key)
        } else {
            updateTimestampForKey(key, pair.second)
        }
    }

    private fun loadNewValueForKey(key: KEY): VALUE {
        val value = loader(key)
        put(key, value)

        return value
    }

    /**
     * Putting the value again refreshes its timestamp, which keeps a key that is read often alive.
     */
    private fun updateTimestampForKey(key: KEY, value: VALUE): VALUE {
        put(key, value)

        return value
    }

    override fun put(key: KEY, value: VALUE) {
        map[key] = timer.currentTimeMillis to value
    }

    override fun removeExpiredValues() {
        val iterator = map.iterator()

        while (iterator.hasNext()) {
            val (_, value) = iterator.next()
            val (timestamp, _) = value

            if (expirationPolicy.hasExpired(timestamp)) {
                iterator.remove()
            }
        }
    }

    /**
     * This check does no purge, so it can report a key whose entry has already expired.
     */
    override fun contains(key: KEY) = map.containsKey(key)
}
