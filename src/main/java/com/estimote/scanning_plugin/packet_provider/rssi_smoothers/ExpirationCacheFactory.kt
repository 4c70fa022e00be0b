/*
 * Abstracts how an ExpirationCache for KEY to VALUE entries is created.
 */
package com.estimote.scanning_plugin.packet_provider.rssi_smoothers

import com.estimote.scanning_plugin.packet_provider.use_cases.ExpirationCache

interface ExpirationCacheFactory<KEY, VALUE> {

    fun create(): ExpirationCache<KEY, VALUE>
}
