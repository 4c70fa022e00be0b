/*
 * Decides how the plugin's power and callback modes map onto Android ScanSettings, based on the
 * device's API level, its manufacturer string and whether offloaded scan batching is supported.
 * getTransformer picks one power-mode function and one callback-mode function and wraps them in a
 * DefaultScanSettingsTransformer. The constructor values are fixed, so repeated calls return
 * transformers that behave the same way.
 */
package com.estimote.scanning_plugin.packet_provider.scanner.settings_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanSettings
import android.os.Build

import com.estimote.scanning_plugin.settings.EstimoteScanSettings
import com.estimote.scanning_plugin.settings.ScanSettingsVisitor

class ScanSettingsTransformerProvider(private val androidApiVersion: Int,
                                      private val manufacturerId: String,
                                      private val isOffloadedScanBatchingSupported: Boolean) {

    fun getTransformer(): ScanSettingsVisitor<ScanSettings> {
        // The Samsung-specific function is considered only when offloaded batching is supported.
        // Otherwise every device, Samsung included, gets a zero report delay.
        val powerModeTransformer = if (isOffloadedScanBatchingSupported) {
            getManufacturerSpecificTransformer()
        } else {
            defaultPowerModeTransformer()
        }
        // setCallbackType exists only from API 23 (M), so older versions get a function that never
        // calls it.
        val callbackModeTransformer =
                if (androidApiVersion >= Build.VERSION_CODES.M) {
                    marshmallowCallbackModeTransformer()
                } else {
                    lollipopCallbackModeTransformer()
                }

        return DefaultScanSettingsTransformer(powerModeTransformer, callbackModeTransformer)
    }

    private fun getManufacturerSpecificTransformer(): (ScanSettings.Builder, EstimoteScanSettings.ScanPowerMode) -> ScanSettings.Builder {
        return if (isSamsungDevice(manufacturerId)) {
            samsungPowerModeTransformer()
        } else {
            defaultPowerModeTransformer()
        }
    }

    /**
     * The comparison ignores case, so "Samsung" and "SAMSUNG" both count as Samsung.
     */
    private fun isSamsungDevice(manufacturer: String): Boolean = manufacturer.equals("samsung", true)

    /**
     * Every mode sets a report delay of 0, so results are delivered one by one as they arrive.
     * Only the scan mode differs between modes.
     */
    private @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun defaultPowerModeTransformer() : (ScanSettings.Builder, EstimoteScanSettings.ScanPowerMode) -> ScanSettings.Builder {
        return { builder, powerMode ->
            when (powerMode) {
                EstimoteScanSettings.ScanPowerMode.LOW_LATENCY -> builder.setReportDelay(0L).setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                EstimoteScanSettings.ScanPowerMode.BALANCED -> builder.setReportDelay(0L).setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                EstimoteScanSettings.ScanPowerMode.LOW_POWER -> builder.setReportDelay(0L).setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
            }
        }
    }

    /**
     * Uses the same scan modes as the default, but BALANCED and LOW_POWER set a 1 ms report delay,
     * which switches Android to batched delivery through onBatchScanResults. LOW_LATENCY stays at
     * 0. Example: with batching supported, manufacturer "samsung" and BALANCED, the result is
     * delay 1 and SCAN_MODE_BALANCED.
     */
    private @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun samsungPowerModeTransformer(): (ScanSettings.Builder, EstimoteScanSettings.ScanPowerMode) -> ScanSettings.Builder {
        return { builder, powerMode ->
            when (powerMode) {
                EstimoteScanSettings.ScanPowerMode.LOW_LATENCY -> builder.setReportDelay(0L).setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                EstimoteScanSettings.ScanPowerMode.BALANCED -> builder.setReportDelay(1L).setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                EstimoteScanSettings.ScanPowerMode.LOW_POWER -> builder.setReportDelay(1L).setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
            }
        }
    }

    private @TargetApi(Build.VERSION_CODES.M)
    fun marshmallowCallbackModeTransformer(): (ScanSettings.Builder, EstimoteScanSettings.ScanCallbackMode) -> ScanSettings.Builder {
        return { builder, callbackMode ->
            when (callbackMode) {
                EstimoteScanSettings.ScanCallbackMode.FIRST_MATCH -> builder.setCallbackType(ScanSettings.CALLBACK_TYPE_FIRST_MATCH)
                // ALL_MATCH leaves the builder untouched and relies on the builder's default
                // callback type, which is all-match.
                EstimoteScanSettings.ScanCallbackMode.ALL_MATCH -> builder
            }
        }
    }

    private @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    fun lollipopCallbackModeTransformer(): (ScanSettings.Builder, EstimoteScanSettings.ScanCallbackMode) -> ScanSettings.Builder {
        // Callback mode is ignored below API 23, so a FIRST_MATCH request behaves like ALL_MATCH
        // there.
        return { builder, callbackMode -> builder }
    }

}
