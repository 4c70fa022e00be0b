/*
 * Decides from a stored timestamp whether its entry has expired.
 */
package com.estimote.scanning_plugin.packet_provider.rssi_smoothers

interface ExpirationPolicy {
    fun hasExpired(timestamp: Long): Boolean
}
