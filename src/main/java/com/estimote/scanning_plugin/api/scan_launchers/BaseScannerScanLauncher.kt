/*
 * Collects scan options through chained setters that each change one field and return the same
 * launcher, then hands them to a ScanUseCase when start is called. The defaults are balanced
 * power, a timeout of 0 seconds and callbacks that do nothing. At start, the subclass's
 * buildSettings turns the collected fields into a settings object, and run receives that object
 * with the timeout and both callbacks.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.scanning_plugin.api.use_cases.RxScanHandler
import com.estimote.scanning_plugin.api.use_cases.ScanUseCase
import com.estimote.scanning_plugin.settings.EstimoteScanSettings
import java.util.concurrent.TimeUnit

/**
 * LAUNCHER is meant to be the concrete subclass itself, which lets buildSettings read that
 * subclass's own fields as its receiver.
 */
abstract class BaseScannerScanLauncher<
        SETTINGS_TYPE,
        PACKET_TYPE,
        LAUNCHER: BaseScannerScanLauncher<
                SETTINGS_TYPE,
                PACKET_TYPE,
                LAUNCHER
                >
        >
    constructor(useCase: ScanUseCase<in SETTINGS_TYPE, out PACKET_TYPE>):
    BluetoothScanner.ScannerScanLauncher<PACKET_TYPE> {

    internal val scanUseCase: ScanUseCase<SETTINGS_TYPE, PACKET_TYPE>
    internal var timeoutValue: Long = 0
    internal var timeoutUnit: TimeUnit
    internal var powerMode: EstimoteScanSettings.ScanPowerMode
    internal var onPacketFound: (PACKET_TYPE) -> Unit
    internal var onErrorOccurred: (Throwable) -> Unit

    init {
        powerMode = EstimoteScanSettings.ScanPowerMode.BALANCED
        timeoutUnit = TimeUnit.SECONDS

        // The projected constructor parameter accepts wider use cases. The unchecked cast stores
        // it under one invariant type so that start can pass SETTINGS_TYPE in and take PACKET_TYPE
        // out.
        @Suppress("UNCHECKED_CAST")
        scanUseCase = useCase as ScanUseCase<SETTINGS_TYPE, PACKET_TYPE>

        // No-op defaults let start run even when no callback setter was called.
        onErrorOccurred = {}
        onPacketFound = {}
    }

    override fun withLowPowerMode(): BaseScannerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        powerMode = EstimoteScanSettings.ScanPowerMode.LOW_POWER

        return this
    }

    override fun withBalancedPowerMode(): BaseScannerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        powerMode = EstimoteScanSettings.ScanPowerMode.BALANCED

        return this
    }

    override fun withLowLatencyPowerMode(): BaseScannerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        powerMode = EstimoteScanSettings.ScanPowerMode.LOW_LATENCY

        return this
    }

    override fun withOnPacketFoundAction(onPacketFound: (PACKET_TYPE) -> Unit): BaseScannerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        this.onPacketFound = onPacketFound

        return this
    }

    override fun withOnScanErrorAction(onErrorOccurred: (Throwable) -> Unit): BaseScannerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        this.onErrorOccurred = onErrorOccurred

        return this
    }

    override fun withTimeout(timeoutValue: Long, timeoutUnit: TimeUnit): BaseScannerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        this.timeoutValue = timeoutValue
        this.timeoutUnit = timeoutUnit

        return this
    }

    // Fields and callbacks are read only here, so setters called after start do not affect the
    // scan already begun. The cast to LAUNCHER holds when a subclass names itself as LAUNCHER.
    @Suppress("UNCHECKED_CAST")
    override fun start(): RxScanHandler =
        scanUseCase.run(timeoutValue, timeoutUnit, buildSettings(this as LAUNCHER), onPacketFound, onErrorOccurred)

    // This is read only in start, after the subclass initializer has run; during this class's init
    // block the subclass property would not yet be set.
    abstract val buildSettings: LAUNCHER.() -> SETTINGS_TYPE
}
