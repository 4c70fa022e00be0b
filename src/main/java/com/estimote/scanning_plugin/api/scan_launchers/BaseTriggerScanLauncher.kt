/*
 * Gathers options for a scan that reports through a PendingIntent rather than through callbacks,
 * using chained setters that change one field and return the same launcher. Power mode starts as
 * balanced and callback mode starts as ALL_MATCH. Start builds settings through the subclass's
 * buildSettings and passes them, with the stored intent, to a TriggerUseCase.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import android.app.PendingIntent
import com.estimote.internal_plugins_api.scanning.BluetoothBackgroundTriggerConfigurator
import com.estimote.internal_plugins_api.scanning.ScanHandler
import com.estimote.scanning_plugin.api.use_cases.TriggerUseCase
import com.estimote.scanning_plugin.settings.EstimoteScanSettings

abstract class BaseTriggerScanLauncher<
        SETTINGS_TYPE: EstimoteScanSettings,
        PACKET_TYPE,
        LAUNCHER: BaseTriggerScanLauncher<
                SETTINGS_TYPE,
                PACKET_TYPE,
                LAUNCHER
                >
        >
    internal constructor(useCase: TriggerUseCase<in SETTINGS_TYPE>):
    BluetoothBackgroundTriggerConfigurator.TriggerScanLauncher<PACKET_TYPE> {

    private val useCase: TriggerUseCase<SETTINGS_TYPE>
    internal var powerMode: EstimoteScanSettings.ScanPowerMode
    internal var callbackMode: EstimoteScanSettings.ScanCallbackMode
    // This stays null until trigger is called, and a later call replaces the earlier intent. Start
    // checks it before doing anything else.
    private var pendingIntent: PendingIntent? = null

    init {
        powerMode = EstimoteScanSettings.ScanPowerMode.BALANCED
        callbackMode = EstimoteScanSettings.ScanCallbackMode.ALL_MATCH

        // Stored under the invariant type so that start can pass exactly the SETTINGS_TYPE the
        // subclass builds.
        @Suppress("UNCHECKED_CAST")
        this.useCase = useCase as TriggerUseCase<SETTINGS_TYPE>
    }

    override fun trigger(intent: PendingIntent): BaseTriggerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        this.pendingIntent = intent

        return this
    }

    // Nothing here resets callbackMode to ALL_MATCH, so once this is called the launcher keeps
    // FIRST_MATCH.
    override fun withOnlyOnFirstPacket(): BluetoothBackgroundTriggerConfigurator.TriggerScanLauncher<PACKET_TYPE> {
        callbackMode = EstimoteScanSettings.ScanCallbackMode.FIRST_MATCH

        return this
    }

    override fun withLowPowerMode(): BaseTriggerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        powerMode = EstimoteScanSettings.ScanPowerMode.LOW_POWER

        return this
    }

    override fun withBalancedPowerMode(): BaseTriggerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        powerMode = EstimoteScanSettings.ScanPowerMode.BALANCED

        return this
    }

    override fun withLowLatencyPowerMode(): BaseTriggerScanLauncher<SETTINGS_TYPE, PACKET_TYPE, LAUNCHER> {
        powerMode = EstimoteScanSettings.ScanPowerMode.LOW_LATENCY

        return this
    }

    // Without a trigger intent nothing is started, so a handler with the default stop is returned
    @Suppress("UNCHECKED_CAST")
    override fun start(): ScanHandler =
        pendingIntent?.let { useCase.run(it, buildSettings(this as LAUNCHER)) } ?: object : ScanHandler {}

    // This is evaluated only inside start and only when an intent was set. LAUNCHER must be the
    // subclass itself for the cast in start to hold.
    abstract val buildSettings: LAUNCHER.() -> SETTINGS_TYPE
}
