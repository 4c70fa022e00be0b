/*
 * Supplies current time in milliseconds from the system clock through Timer.
 */
package com.estimote.scanning_plugin.packet_provider.rssi_smoothers

class AndroidTimer : Timer {

    override val currentTimeMillis: Long
        get() = System.currentTimeMillis()

}
