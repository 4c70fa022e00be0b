/*
 * Picks the EstimoteScanner for an Android API level. Lollipop and later get a
 * PostLollipopEstimoteScanner, built from the platform LE scanner, the provided settings
 * transformer and the named scan filter transformer. Every other level gets a scanner whose scan
 * emits an IllegalStateException. The same happens when no LE scanner can be obtained. Because of
 * this, callers see these failures only when they subscribe to scan, not when the scanner is
 * created.
 */
package com.estimote.scanning_plugin.packet_provider.scanner

import android.bluetooth.le.ScanFilter
import android.os.Build

import com.estimote.scanning_plugin.packet_provider.scanner.settings_transformers.ScanSettingsTransformerProvider
import com.estimote.scanning_plugin.packet_provider.use_cases.EstimoteScanner
import com.estimote.scanning_plugin.settings.ScanSettingsVisitor

import javax.inject.Named

class EstimoteScannerFactory(private val bluetoothLeScannerProvider: BluetoothLeScannerProvider,
                             private val scanSettingsTransformerProvider: ScanSettingsTransformerProvider,
                             @param:Named("ScanFilterTransformer") private val scanFiltersTransformer: ScanSettingsVisitor<List<ScanFilter>>) : ScannerFactory {

    /**
     * This never throws. Unsupported versions and a missing LE scanner give a scanner that errors
     * when subscribed.
     */
    override fun create(androidVersion: Int): EstimoteScanner {
        // For example, level 19 matches the KitKat branch and 21 or higher goes to the Lollipop
        // branch. Any other level gets the generic error, whose message names the level.
        return when (androidVersion) {
            Build.VERSION_CODES.KITKAT ->
                AlwaysErrorEstimoteScaner("Unable to start scanner on KitKat Android version")
            in Build.VERSION_CODES.LOLLIPOP..Int.MAX_VALUE ->
                createPostLollipopScanner()
            else -> AlwaysErrorEstimoteScaner("Unable to start scanner on this Android version ($androidVersion)")
        }
    }

    private fun createPostLollipopScanner(): EstimoteScanner {
        // A null LE scanner, for example with Bluetooth off, surfaces only when scan is
        // subscribed.
        return bluetoothLeScannerProvider.createLeScanner()?.let {
            // The transformer is fetched from its provider on each call, when the scanner is
            // built, not when the factory is constructed.
            PostLollipopEstimoteScanner(it, scanSettingsTransformerProvider.getTransformer(), scanFiltersTransformer)
        } ?: AlwaysErrorEstimoteScaner("Unable to create bluetooth LE scanner instance")
    }

    private fun String.isSamsungDevice() = equals("samsung", ignoreCase = true)
}
