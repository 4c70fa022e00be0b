/*
 * Gathers a PendingIntent, a power mode and a callback mode for a background trigger scan, then
 * registers them through a TriggerUseCase when start is called. The setters write a field and
 * return the launcher for chaining, and the subclass's buildSettings turns the launcher into
 * settings at start time. If trigger has not been called before start, nothing is registered and
 * start returns an empty ScanHandler.
 */
package com.estimote.scanning_sdk.api.scan_launchers

import android.app.PendingIntent
import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator
import com.estimote.internal_plugins_api.scanning.ScanHandler
import com.estimote.scanning_sdk.api.use_cases.TriggerUseCase
import com.estimote.scanning_sdk.settings.EstimoteScanSettings

abstract class BaseTriggerScanLauncher<SETTINGS_TYPE : EstimoteScanSettings, PACKET_TYPE, LAUNCHER : BaseTriggerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER>>(
    useCase: TriggerUseCase<in SETTINGS_TYPE>
) : BluetoothBackgroundTriggerConfigurator.TriggerScanLauncher<PACKET_TYPE> {
    /**
     * This unchecked cast drops the "in" variance of the constructor argument so that run can be
     * called with SETTINGS_TYPE.
     */
    @Suppress("UNCHECKED_CAST")
    private val useCase: TriggerUseCase<SETTINGS_TYPE> = useCase as TriggerUseCase<SETTINGS_TYPE>
    internal var powerMode = EstimoteScanSettings.ScanPowerMode.BALANCED
    /**
     * This stays null until trigger is called, and start checks it before using the use case.
     */
    private var pendingIntent: PendingIntent? = null
    /**
     * ALL_MATCH is the default; withOnlyOnFirstPacket switches this to FIRST_MATCH, and no method
     * here switches it back.
     */
    internal var callbackMode = EstimoteScanSettings.ScanCallbackMode.ALL_MATCH

    // Builds the scan settings from the launcher's current configuration.
    abstract val buildSettings: (LAUNCHER) -> SETTINGS_TYPE

    override fun trigger(intent: PendingIntent): BaseTriggerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        @Suppress("UNCHECKED_CAST")
        val launcher = this as LAUNCHER
        launcher.pendingIntent = intent
        return launcher
    }

    /**
     * Unlike the other setters, this one does not cast and returns the interface type, so a chain
     * continued after it sees only the interface's methods.
     */
    override fun withOnlyOnFirstPacket(): BluetoothBackgroundTriggerConfigurator.TriggerScanLauncher<PACKET_TYPE> {
        callbackMode = EstimoteScanSettings.ScanCallbackMode.FIRST_MATCH
        return this
    }

    override fun withLowPowerMode(): BaseTriggerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        @Suppress("UNCHECKED_CAST")
        val launcher = this as LAUNCHER
        launcher.powerMode = EstimoteScanSettings.ScanPowerMode.LOW_POWER
        return launcher
    }

    override fun withBalancedPowerMode(): BaseTriggerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        @Suppress("UNCHECKED_CAST")
        val launcher = this as LAUNCHER
        launcher.powerMode = EstimoteScanSettings.ScanPowerMode.BALANCED
        return launcher
    }

    override fun withLowLatencyPowerMode(): BaseTriggerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        @Suppress("UNCHECKED_CAST")
        val launcher = this as LAUNCHER
        launcher.powerMode = EstimoteScanSettings.ScanPowerMode.LOW_LATENCY
        return launcher
    }

    override fun start(): ScanHandler {
        // The !! below depends on pendingIntent not changing between this check and the call.
        if (pendingIntent != null) {
            @Suppress("UNCHECKED_CAST")
            return useCase.run(pendingIntent!!, buildSettings(this as LAUNCHER))
        }

        // No trigger intent set: nothing to stop.
        return object : ScanHandler {

        }
    }
}
