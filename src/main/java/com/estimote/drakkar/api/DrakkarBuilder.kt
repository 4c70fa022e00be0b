/*
 * Fluent builder that keeps its settings in an immutable configuration, replacing it with a
 * modified copy on each with-call and returning itself for chaining. The calls can come in any
 * order, and a later call for the same setting overrides an earlier one. build() hands the
 * adapter, context, the events factory and the current configuration to the concrete
 * implementation.
 */
package com.estimote.drakkar.api

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.Context

import com.estimote.drakkar.configuration.DrakkarConfiguration
import com.estimote.drakkar.gatt.GattCallbackEventsFactory
import com.estimote.drakkar.internals.EstimoteDrakkar

import java.util.concurrent.TimeUnit

class DrakkarBuilder(
    private val bluetoothAdapter: BluetoothAdapter,
    private val context: Context
    ) {

        /**
         * Starts from the defaults, so any setting never passed to a with-call keeps its default
         * value.
         */
        private var configuration = DrakkarConfiguration.default()
        /**
         * Created once per builder, so every Drakkar built from the same builder receives this
         * same factory instance.
         */
        private val gatCallbackEventsFactory = GattCallbackEventsFactory()

        enum class ConnectionPriority {
            LOW, // using low power mode
            BALANCED, // default android parameters
            HIGH // using high power mode
        }

        fun withConnectionPriority(priority: ConnectionPriority): DrakkarBuilder {
            configuration = configuration.copy(connectionPriority = resolveConnectionPriority(priority))
            return this
        }

        fun withMtuSize(mtuSize: Int): DrakkarBuilder {
            configuration = configuration.copy(mtuSize = mtuSize)
            return this
        }

        fun withGattConnectTimeout(timeout: Long, timeUnit: TimeUnit): DrakkarBuilder {
            configuration =
                configuration.copy(gattConnectTimeout = DrakkarConfiguration.Timeout(timeout, timeUnit))
            return this
        }

        fun withMtuSetupTimeout(timeout: Long, timeUnit: TimeUnit): DrakkarBuilder {
            configuration =
                configuration.copy(mtuSetupTimeout = DrakkarConfiguration.Timeout(timeout, timeUnit))
            return this
        }

        fun withServiceDiscoveryTimeout(timeout: Long, timeUnit: TimeUnit): DrakkarBuilder {
            configuration = configuration.copy(
                servicesDiscoveryTimeout = DrakkarConfiguration.Timeout(
                    timeout,
                    timeUnit
                )
            )
            return this
        }

        /**
         * The logger is created here with the given level, not at build time.
         */
        fun withLogger(loggerFactory: DrakkarLoggerFactory, logLevel: DrakkarLogLevel): DrakkarBuilder {
            configuration = configuration.copy(logger = loggerFactory.create(logLevel))
            return this
        }

        fun build(): Drakkar {
            return EstimoteDrakkar(bluetoothAdapter, context, gatCallbackEventsFactory, configuration)
        }

        /**
         * Maps the enum onto the Android BluetoothGatt priority constants, which the configuration
         * stores as a plain Int.
         */
        private fun resolveConnectionPriority(priority: ConnectionPriority): Int {
            return when (priority) {
                ConnectionPriority.LOW -> BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER
                ConnectionPriority.BALANCED -> BluetoothGatt.CONNECTION_PRIORITY_BALANCED
                ConnectionPriority.HIGH -> BluetoothGatt.CONNECTION_PRIORITY_HIGH
            }
        }
}
