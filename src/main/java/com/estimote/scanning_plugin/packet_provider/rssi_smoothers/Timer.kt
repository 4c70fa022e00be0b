/*
 * Source of current time in milliseconds that the expiry code reads.
 */
package com.estimote.scanning_plugin.packet_provider.rssi_smoothers

interface Timer {
    val currentTimeMillis: Long
}
