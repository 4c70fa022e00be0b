/*
 * Builds an Android ScanSettings from each of the nine settings types by acting as a visitor over
 * them. Every visit method reads only the power mode and the callback mode and passes them to one
 * shared builder routine, so the packet type has no effect on the result. How each mode maps onto
 * the builder is not decided here. Two injected functions do that, as
 * ScanSettingsTransformerProvider supplies them, and they are applied in a fixed order, power mode
 * first, to a fresh builder on every call.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.settings_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanSettings
import android.os.Build

import com.estimote.scanning_sdk.settings.ConnectivityScanSettings
import com.estimote.scanning_sdk.settings.EddystoneScanSettings
import com.estimote.scanning_sdk.settings.EstimoteLocationScanSettings
import com.estimote.scanning_sdk.settings.EstimoteMeshScanSettings
import com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanCallbackMode
import com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode
import com.estimote.scanning_sdk.settings.EstimoteTelemetryScanSettings
import com.estimote.scanning_sdk.settings.IBeaconScanSettings
import com.estimote.scanning_sdk.settings.MirrorScanSettings
import com.estimote.scanning_sdk.settings.NearableScanSettings
import com.estimote.scanning_sdk.settings.ScanSettingsVisitor
import com.estimote.scanning_sdk.settings.UwbScanSettings

/**
 * Each function receives a fresh builder and the mode to apply, and must change that builder in
 * place, because createScanSettings discards whatever the function returns. TargetApi only
 * silences lint about the API 21 scan classes and adds no runtime version check.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class DefaultScanSettingsTransformer(
    private val powerModeTransformer: (ScanSettings.Builder, ScanPowerMode) -> ScanSettings.Builder,
    private val callbackModeTransformer: (ScanSettings.Builder, ScanCallbackMode) -> ScanSettings.Builder
) : ScanSettingsVisitor<ScanSettings> {

    /**
     * Each visit ignores every field except powerMode and callbackMode, so settings of different
     * types with the same two modes produce identically configured ScanSettings.
     */
    override fun visit(ibeaconScanSettings: IBeaconScanSettings): ScanSettings =
        createScanSettings(
            powerMode = ibeaconScanSettings.powerMode,
            callbackMode = ibeaconScanSettings.callbackMode
        )

    override fun visit(eddystoneScanSettings: EddystoneScanSettings): ScanSettings =
        createScanSettings(
            powerMode = eddystoneScanSettings.powerMode,
            callbackMode = eddystoneScanSettings.callbackMode
        )

    override fun visit(telemetryScanSettings: EstimoteTelemetryScanSettings): ScanSettings =
        createScanSettings(
            powerMode = telemetryScanSettings.powerMode,
            callbackMode = telemetryScanSettings.callbackMode
        )

    override fun visit(estimoteLocationScanSettings: EstimoteLocationScanSettings): ScanSettings =
        createScanSettings(
            powerMode = estimoteLocationScanSettings.powerMode,
            callbackMode = estimoteLocationScanSettings.callbackMode
        )

    override fun visit(estimoteMeshScanSettings: EstimoteMeshScanSettings): ScanSettings =
        createScanSettings(
            powerMode = estimoteMeshScanSettings.powerMode,
            callbackMode = estimoteMeshScanSettings.callbackMode
        )

    override fun visit(mirrorScanSettings: MirrorScanSettings): ScanSettings =
        createScanSettings(
            powerMode = mirrorScanSettings.powerMode,
            callbackMode = mirrorScanSettings.callbackMode
        )

    override fun visit(uwbScanSettings: UwbScanSettings): ScanSettings =
        createScanSettings(
            powerMode = uwbScanSettings.powerMode,
            callbackMode = uwbScanSettings.callbackMode
        )

    override fun visit(nearableScanSettings: NearableScanSettings): ScanSettings =
        createScanSettings(
            powerMode = nearableScanSettings.powerMode,
            callbackMode = nearableScanSettings.callbackMode
        )

    override fun visit(connectivityScanSettings: ConnectivityScanSettings): ScanSettings =
        createScanSettings(
            powerMode = connectivityScanSettings.powerMode,
            callbackMode = connectivityScanSettings.callbackMode
        )

    /**
     * A new builder is made on each call, so nothing carries over between scans. The power
     * function runs before the callback function. The provider's functions touch different fields,
     * scan mode and report delay versus callback type, so swapping the order would only matter for
     * functions that set the same field.
     */
    private fun createScanSettings(
        powerMode: ScanPowerMode,
        callbackMode: ScanCallbackMode
    ): ScanSettings =
        ScanSettings.Builder()
            .apply { powerModeTransformer.invoke(this, powerMode) }
            .apply { callbackModeTransformer.invoke(this, callbackMode) }
            .build()
}
