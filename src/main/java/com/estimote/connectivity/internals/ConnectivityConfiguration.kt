/*
 * Bundles the BLE stack (Drakkar), a logger and a write timeout into one value, and offers a
 * default built from a Bluetooth adapter and an application context. That default combines a
 * Drakkar set up by DrakkarConfigurator, a logcat logger tagged CONNECTIVITY at DEBUG level and a
 * five-second timeout.
 */
package com.estimote.connectivity.internals

import android.bluetooth.BluetoothAdapter
import android.content.Context
import com.estimote.connectivity.api.ConnectivityLogLevel
import com.estimote.connectivity.api.ConnectivityLogger
import com.estimote.connectivity.logger.LogcatConnectivityLoggerFactory
import com.estimote.drakkar.api.Drakkar
import com.estimote.drakkar.api.DrakkarBuilder
import java.util.concurrent.TimeUnit

/**
 * The constructor is internal, so code outside this module obtains an instance through default.
 */
data class ConnectivityConfiguration internal constructor(
    val drakkar: Drakkar,
    val logger: ConnectivityLogger,
    val writeTimeout: ConnectivityTimeout
) {

    /**
     * Keeps an amount together with its unit, e.g. 5 and SECONDS for the default.
     */
    data class ConnectivityTimeout(val value: Long, val unit: TimeUnit)

    companion object {
        fun default(bluetoothAdapter: BluetoothAdapter, applicationContext: Context): ConnectivityConfiguration {
            return ConnectivityConfiguration(
                defaultDrakkar(applicationContext, bluetoothAdapter),
                defaultLogger(),
                defaultTimeout()
            )
        }

        /**
         * Reads the configured property once, so one Drakkar is built per call to default.
         */
        private fun defaultDrakkar(applicationContext: Context, bluetoothAdapter: BluetoothAdapter): Drakkar =
            DrakkarConfigurator(DrakkarBuilder(bluetoothAdapter, applicationContext))
                .configured

        private fun defaultLogger(): ConnectivityLogger =
            LogcatConnectivityLoggerFactory("CONNECTIVITY")
                .create(ConnectivityLogLevel.DEBUG)

        private fun defaultTimeout() =
            ConnectivityTimeout(5, TimeUnit.SECONDS)
    }
}
