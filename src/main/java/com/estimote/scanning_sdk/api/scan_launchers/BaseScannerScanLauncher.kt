/*
 * Collects scan options through chained setters and hands them to a ScanUseCase when start is
 * called. Each with-method casts this to the LAUNCHER self-type, writes one field and returns the
 * launcher, so the setters can be called in any order before start. Until a setter is called, the
 * fields hold balanced power, a timeout of 0 seconds and callbacks that do nothing. start reads
 * the fields at that moment, asks the subclass's buildSettings to turn the launcher into settings,
 * and passes the timeout, the settings and both callbacks to run, returning its RxScanHandler.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import com.estimote.internal_plugins_api.scanning.BluetoothScanner
import com.estimote.scanning_sdk.api.use_cases.RxScanHandler
import com.estimote.scanning_sdk.api.use_cases.ScanUseCase
import com.estimote.scanning_sdk.settings.EstimoteScanSettings
import java.util.concurrent.TimeUnit

abstract class BaseScannerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER : BaseScannerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER>>(
    scanUseCase: ScanUseCase<in SETTINGS_TYPE, out PACKET_TYPE>
) : BluetoothScanner.ScannerScanLauncher<PACKET_TYPE> {
    /**
     * The constructor takes a use case that is "in" in its settings and "out" in its packets; this
     * unchecked cast drops that variance so run can be given SETTINGS_TYPE settings and
     * PACKET_TYPE handlers.
     */
    @Suppress("UNCHECKED_CAST")
    internal val scanUseCase: ScanUseCase<SETTINGS_TYPE, PACKET_TYPE> = scanUseCase as ScanUseCase<SETTINGS_TYPE, PACKET_TYPE>
    /**
     * A no-op default, so start can run without a packet callback being set.
     */
    internal var onPacketFound: (PACKET_TYPE) -> Unit = {}
    internal var onErrorOccurred: (Throwable) -> Unit = {}
    internal var powerMode = EstimoteScanSettings.ScanPowerMode.BALANCED
    /**
     * The value and unit are passed to scanUseCase.run unchanged; no setter here checks them.
     */
    internal var timeoutValue: Long = 0
    internal var timeoutUnit: TimeUnit = TimeUnit.SECONDS

    override fun withLowPowerMode(): BaseScannerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        // This cast holds only when a subclass names itself as LAUNCHER, as the shown subclasses
        // do.
        @Suppress("UNCHECKED_CAST")
        val launcher = this as LAUNCHER
        launcher.powerMode = EstimoteScanSettings.ScanPowerMode.LOW_POWER
        return launcher
    }

    override fun withBalancedPowerMode(): BaseScannerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        @Suppress("UNCHECKED_CAST")
        val launcher = this as LAUNCHER
        launcher.powerMode = EstimoteScanSettings.ScanPowerMode.BALANCED
        return launcher
    }

    override fun withLowLatencyPowerMode(): BaseScannerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        @Suppress("UNCHECKED_CAST")
        val launcher = this as LAUNCHER
        launcher.powerMode = EstimoteScanSettings.ScanPowerMode.LOW_LATENCY
        return launcher
    }

    override fun withOnPacketFoundAction(onPacketFound: (PACKET_TYPE) -> Unit): BaseScannerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        @Suppress("UNCHECKED_CAST")
        val launcher = this as LAUNCHER
        launcher.onPacketFound = onPacketFound
        return launcher
    }

    override fun withOnScanErrorAction(onErrorOccurred: (Throwable) -> Unit): BaseScannerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        @Suppress("UNCHECKED_CAST")
        val launcher = this as LAUNCHER
        launcher.onErrorOccurred = onErrorOccurred
        return launcher
    }

    /**
     * The value and the unit are stored together, so the unit given here replaces the default of
     * seconds.
     */
    override fun withTimeout(timeoutValue: Long, timeUnit: TimeUnit): BaseScannerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        @Suppress("UNCHECKED_CAST")
        val launcher = this as LAUNCHER
        launcher.timeoutValue = timeoutValue
        launcher.timeoutUnit = timeUnit
        return launcher
    }

    // Builds the scan settings from the launcher's current configuration.
    abstract val buildSettings: (LAUNCHER) -> SETTINGS_TYPE

    /**
     * The fields are read only at this call, so a setter called after start has no effect on the
     * scan that start launched.
     */
    override fun start(): RxScanHandler {
        @Suppress("UNCHECKED_CAST")
        return scanUseCase.run(
            timeoutValue,
            timeoutUnit,
            buildSettings(this as LAUNCHER),
            onPacketFound,
            onErrorOccurred
        )
    }
}
