/*
 * Turns any of the plugin's per-packet scan settings into an Android ScanSettings object by
 * visiting it. Each visit overload reads only the settings' powerMode and callbackMode and passes
 * them to one shared helper. That helper starts a fresh ScanSettings.Builder, lets the two
 * injected functions configure it with power mode first, and builds it. The functions are chosen
 * elsewhere per device and API level, so this class holds no platform logic and no state beyond
 * them.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.settings_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanSettings

import com.estimote.scanning_plugin.settings.ConnectivityScanSettings
import com.estimote.scanning_plugin.settings.EddystoneScanSettings
import com.estimote.scanning_plugin.settings.EstimoteLocationScanSettings
import com.estimote.scanning_plugin.settings.EstimoteMeshScanSettings
import com.estimote.scanning_plugin.settings.EstimoteRescueScanSettings
import com.estimote.scanning_plugin.settings.EstimoteScanSettings
import com.estimote.scanning_plugin.settings.EstimoteSecureScanSettings
import com.estimote.scanning_plugin.settings.EstimoteTelemetryScanSettings
import com.estimote.scanning_plugin.settings.IBeaconScanSettings
import com.estimote.scanning_plugin.settings.LteBeaconScanSettings
import com.estimote.scanning_plugin.settings.MirrorScanSettings
import com.estimote.scanning_plugin.settings.NearableScanSettings
import com.estimote.scanning_plugin.settings.RemoteLocationScanSettings
import com.estimote.scanning_plugin.settings.ScanSettingsVisitor
import com.estimote.scanning_plugin.settings.UwbScanSettings

/**
 * Both constructor functions must change the builder they are given, because createScanSettings
 * ignores the builder they return.
 */
@TargetApi(21)
class DefaultScanSettingsTransformer(private val powerModeTransformer: (ScanSettings.Builder, EstimoteScanSettings.ScanPowerMode) -> ScanSettings.Builder,
                                     private val callbackModeTransformer: (ScanSettings.Builder, EstimoteScanSettings.ScanCallbackMode) -> ScanSettings.Builder) : ScanSettingsVisitor<ScanSettings> {

    /**
     * Packet-specific fields are not read here, so two packet types with equal power and callback
     * modes give equivalent ScanSettings.
     */
    override fun visit(ibeaconScanSettings: com.estimote.scanning_plugin.settings.IBeaconScanSettings): ScanSettings {
        return createScanSettings(ibeaconScanSettings.powerMode, ibeaconScanSettings.callbackMode)
    }

    override fun visit(eddystoneScanSettings: com.estimote.scanning_plugin.settings.EddystoneScanSettings): ScanSettings {
        return createScanSettings(eddystoneScanSettings.powerMode, eddystoneScanSettings.callbackMode)
    }

    override fun visit(telemetryScanSettings: com.estimote.scanning_plugin.settings.EstimoteTelemetryScanSettings): ScanSettings {
        return createScanSettings(telemetryScanSettings.powerMode, telemetryScanSettings.callbackMode)
    }

    override fun visit(estimoteLocationScanSettings: com.estimote.scanning_plugin.settings.EstimoteLocationScanSettings): ScanSettings {
        return createScanSettings(estimoteLocationScanSettings.powerMode, estimoteLocationScanSettings.callbackMode)
    }

    override fun visit(estimoteMeshScanSettings: com.estimote.scanning_plugin.settings.EstimoteMeshScanSettings): ScanSettings {
        return createScanSettings(estimoteMeshScanSettings.powerMode, estimoteMeshScanSettings.callbackMode)
    }

    override fun visit(mirrorScanSettings: com.estimote.scanning_plugin.settings.MirrorScanSettings): ScanSettings {
        return createScanSettings(mirrorScanSettings.powerMode, mirrorScanSettings.callbackMode)
    }

    override fun visit(uwbScanSettings: com.estimote.scanning_plugin.settings.UwbScanSettings): ScanSettings {
        return createScanSettings(uwbScanSettings.powerMode, uwbScanSettings.callbackMode)
    }

    override fun visit(nearableScanSettings: com.estimote.scanning_plugin.settings.NearableScanSettings): ScanSettings {
        return createScanSettings(nearableScanSettings.powerMode, nearableScanSettings.callbackMode)
    }

    override fun visit(connectivityScanSettings: com.estimote.scanning_plugin.settings.ConnectivityScanSettings): ScanSettings {
        return createScanSettings(connectivityScanSettings.powerMode, connectivityScanSettings.callbackMode)
    }

    override fun visit(secureScanSettings: com.estimote.scanning_plugin.settings.EstimoteSecureScanSettings): ScanSettings {
        return createScanSettings(secureScanSettings.powerMode, secureScanSettings.callbackMode)
    }

    override fun visit(rescueScanSettings: com.estimote.scanning_plugin.settings.EstimoteRescueScanSettings): ScanSettings {
        return createScanSettings(rescueScanSettings.powerMode, rescueScanSettings.callbackMode)
    }

    override fun visit(lteBeaconScanSettings: LteBeaconScanSettings): ScanSettings {
        return createScanSettings(lteBeaconScanSettings.powerMode, lteBeaconScanSettings.callbackMode)
    }

    override fun visit(remoteLocationScanSettings: com.estimote.scanning_plugin.settings.RemoteLocationScanSettings): ScanSettings {
        return createScanSettings(remoteLocationScanSettings.powerMode, remoteLocationScanSettings.callbackMode)
    }

    /**
     * Every visit overload builds its settings here, so an option that should apply to all packet
     * types belongs in this helper rather than in the overloads.
     */
    private fun createScanSettings(powerMode: EstimoteScanSettings.ScanPowerMode,
                                   callbackMode: EstimoteScanSettings.ScanCallbackMode): ScanSettings {
        // A new builder on each call keeps one visit's choices, such as a report delay, from
        // carrying over into the next result.
        val builder = ScanSettings.Builder()
        // ScanSettings.Builder setters change the builder in place, so the returned value can be
        // dropped. With the transformers from ScanSettingsTransformerProvider, this step sets the
        // scan mode and the report delay.
        powerModeTransformer(builder, powerMode)
        // This step runs second. With the shown transformers it touches only the callback type, so
        // it cannot undo the power-mode choices.
        callbackModeTransformer(builder, callbackMode)
        // The builder is local and discarded after build, so no two ScanSettings results share a
        // builder.
        return builder.build()
    }

}
