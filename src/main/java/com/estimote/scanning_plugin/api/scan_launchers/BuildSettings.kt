/*
 * Builds the settings object each scan launcher's use case receives, with one buildSettings
 * overload per launcher class. The compiler picks the overload by the argument's static type, and
 * launchers take it as a function reference. Each overload pairs the launcher's powerMode with a
 * callback mode.
 */
package com.estimote.scanning_plugin.api.scan_launchers

import com.estimote.scanning_plugin.settings.EstimoteLocationScanSettings
import com.estimote.scanning_plugin.settings.EstimoteMeshScanSettings
import com.estimote.scanning_plugin.settings.EstimoteRescueScanSettings
import com.estimote.scanning_plugin.settings.EstimoteScanSettings.ScanCallbackMode
import com.estimote.scanning_plugin.settings.EstimoteSecureScanSettings
import com.estimote.scanning_plugin.settings.EstimoteTelemetryScanSettings
import com.estimote.scanning_plugin.settings.LteBeaconScanSettings
import com.estimote.scanning_plugin.settings.MirrorScanSettings
import com.estimote.scanning_plugin.settings.NearableScanSettings
import com.estimote.scanning_plugin.settings.RemoteLocationScanSettings
import com.estimote.scanning_plugin.settings.UwbScanSettings

// Settings each launcher builds on start. Scanner launchers take every packet (ALL_MATCH); the
// trigger launcher passes the callback mode set by withOnlyOnFirstPacket.

internal fun buildSettings(launcher: SimpleEstimoteLocationTriggerScanLauncher) =
    EstimoteLocationScanSettings(launcher.powerMode, launcher.callbackMode)

/**
 * LTE beacons have their own settings type, so their scans stay apart from location scans even at
 * the same power mode.
 */
internal fun buildSettings(launcher: SimpleEstimoteLteBeaconScannerScanLauncher) =
    LteBeaconScanSettings(launcher.powerMode, ScanCallbackMode.ALL_MATCH)

/**
 * Secure settings carry only power and callback mode; resolving a secure payload into a location
 * happens later, outside scanning.
 */
internal fun buildSettings(launcher: SimpleEstimoteSecureScanLauncher) =
    EstimoteSecureScanSettings(launcher.powerMode, ScanCallbackMode.ALL_MATCH)

internal fun buildSettings(launcher: SimpleEstimoteRescueScannerScanLauncher) =
    EstimoteRescueScanSettings(launcher.powerMode, ScanCallbackMode.ALL_MATCH)

internal fun buildSettings(launcher: SimpleEstimoteMeshScannerScanLauncher) =
    EstimoteMeshScanSettings(launcher.powerMode, ScanCallbackMode.ALL_MATCH)

internal fun buildSettings(launcher: SimpleEstimoteMirrorScannerScanLauncher) =
    MirrorScanSettings(launcher.powerMode, ScanCallbackMode.ALL_MATCH)

internal fun buildSettings(launcher: SimpleEstimoteNearableScannerScanLauncher) =
    NearableScanSettings(launcher.powerMode, ScanCallbackMode.ALL_MATCH)

/**
 * Frame A, frame B and full telemetry launchers all build the same EstimoteTelemetryScanSettings
 * type, so which packets arrive is decided by the launcher and its use case, not by these
 * settings.
 */
internal fun buildSettings(launcher: SimpleEstimoteTelemetryFrameAScannerScanLauncher) =
    EstimoteTelemetryScanSettings(launcher.powerMode, ScanCallbackMode.ALL_MATCH)

internal fun buildSettings(launcher: SimpleEstimoteTelemetryFrameBScannerScanLauncher) =
    EstimoteTelemetryScanSettings(launcher.powerMode, ScanCallbackMode.ALL_MATCH)

/**
 * provideEstimoteTelemetryFull copies this powerMode and ALL_MATCH into ConnectivityScanSettings,
 * so the connectivity scan behind full telemetry also delivers every packet.
 */
internal fun buildSettings(launcher: SimpleEstimoteTelemetryFullScannerScanLauncher) =
    EstimoteTelemetryScanSettings(launcher.powerMode, ScanCallbackMode.ALL_MATCH)

internal fun buildSettings(launcher: SimpleEstimoteUwbScannerScanLauncher) =
    UwbScanSettings(launcher.powerMode, ScanCallbackMode.ALL_MATCH)

/**
 * SimpleEstimoteRemoteLocationScannerScanLauncher takes this overload through its buildSettings
 * property.
 */
internal fun buildSettings(launcher: SimpleEstimoteRemoteLocationScannerScanLauncher) =
    RemoteLocationScanSettings(launcher.powerMode, ScanCallbackMode.ALL_MATCH)
