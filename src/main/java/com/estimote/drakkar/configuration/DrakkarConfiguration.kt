/*
 * Holds the settings for Bluetooth GATT work: connection priority, a logger, the MTU size, and one
 * timeout for each step from connecting through enabling notifications, with default() supplying a
 * preset.
 */
package com.estimote.drakkar.configuration

import android.bluetooth.BluetoothGatt
import com.estimote.drakkar.api.DrakkarLogLevel
import com.estimote.drakkar.api.DrakkarLogger
import com.estimote.drakkar.logger.LogcatDrakkarLoggerFactory
import java.util.concurrent.TimeUnit

/**
 * As a data class, it lets callers take default() and change single fields through copy(), leaving
 * the rest as they were.
 */
data class DrakkarConfiguration(
    val connectionPriority: Int,
    val logger: DrakkarLogger,
    val mtuSize: Int,
    val gattConnectTimeout: Timeout,
    val mtuSetupTimeout: Timeout,
    val servicesDiscoveryTimeout: Timeout,
    val readCharacteristicTimeout: Timeout,
    val writeCharacteristicTimeout: Timeout,
    val enableNotificationTimeout: Timeout
) {

    /**
     * Timeout(10, TimeUnit.SECONDS) and Timeout(10000, TimeUnit.MILLISECONDS) span the same time
     * but are not equal, because data class equality compares both fields.
     */
    data class Timeout(
        val timeout: Long,
        val timeUnit: TimeUnit
    )

    companion object {
        /**
         * Builds a new instance on each call: balanced priority, a logger at level NONE, MTU 512,
         * and 10-second timeouts, except 12 seconds for MTU setup and 14 for service discovery.
         */
        fun default() = DrakkarConfiguration(
            connectionPriority = BluetoothGatt.CONNECTION_PRIORITY_BALANCED,
            logger = LogcatDrakkarLoggerFactory("DRAKKAR").create(DrakkarLogLevel.NONE),
            mtuSize = 512,
            gattConnectTimeout = Timeout(10, TimeUnit.SECONDS),
            mtuSetupTimeout = Timeout(12, TimeUnit.SECONDS),
            servicesDiscoveryTimeout = Timeout(14, TimeUnit.SECONDS),
            readCharacteristicTimeout = Timeout(10, TimeUnit.SECONDS),
            writeCharacteristicTimeout = Timeout(10, TimeUnit.SECONDS),
            enableNotificationTimeout = Timeout(10, TimeUnit.SECONDS),
        )
    }
}
