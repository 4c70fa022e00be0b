/*
 * Chooses, from the manufacturer string and the Android API level, how scan power and callback
 * modes become ScanSettings.Builder calls, then wraps the two chosen functions in a
 * DefaultScanSettingsTransformer. The power mapping depends only on the manufacturer and the
 * callback mapping only on the API level, so the two are picked independently. Each getTransformer
 * call returns a new transformer built from the constructor values.
 */
package com.estimote.scanning_sdk.packet_provider.scanner.settings_transformers

import android.annotation.TargetApi
import android.bluetooth.le.ScanSettings
import android.os.Build

import com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanCallbackMode
import com.estimote.scanning_sdk.settings.EstimoteScanSettings.ScanPowerMode
import com.estimote.scanning_sdk.settings.ScanSettingsVisitor

class ScanSettingsTransformerProvider(
    private val androidApiVersion: Int,
    private val manufacturerId: String
) {

    fun getTransformer(): ScanSettingsVisitor<ScanSettings> {
        val powerModeTransformer = if (manufacturerId.isSamsungDevice()) {
            samsungPowerModeTransformer()
        } else {
            defaultPowerModeTransformer()
        }
        // setCallbackType exists only from API 23 (M). For example, androidApiVersion 22 selects
        // the Lollipop function, which drops the callback mode, so FIRST_MATCH then behaves like
        // ALL_MATCH.
        val callbackModeTransformer = if (androidApiVersion >= Build.VERSION_CODES.M) {
            marshmallowCallbackModeTransformer()
        } else {
            lollipopCallbackModeTransformer()
        }

        return DefaultScanSettingsTransformer(
            powerModeTransformer = powerModeTransformer,
            callbackModeTransformer = callbackModeTransformer
        )
    }

    /**
     * Only an exact case-insensitive match counts: "Samsung" selects the Samsung mapping, while
     * "samsung electronics" falls back to the default one.
     */
    private fun String.isSamsungDevice(): Boolean = equals("samsung", ignoreCase = true)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun defaultPowerModeTransformer(): (
        ScanSettings.Builder, ScanPowerMode
    ) -> ScanSettings.Builder = { scanSettingsBuilder, scanPowerMode ->
        when (scanPowerMode) {
            // All three default modes set a report delay of 0, so each result is delivered as soon
            // as it is found rather than batched.
            ScanPowerMode.LOW_LATENCY -> {
                scanSettingsBuilder
                    .setReportDelay(0)
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            }
            ScanPowerMode.BALANCED -> {
                scanSettingsBuilder
                    .setReportDelay(0)
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
            }
            ScanPowerMode.LOW_POWER -> {
                scanSettingsBuilder
                    .setReportDelay(0)
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun samsungPowerModeTransformer(): (
        ScanSettings.Builder, ScanPowerMode
    ) -> ScanSettings.Builder = { scanSettingsBuilder, scanPowerMode ->
        when (scanPowerMode) {
            ScanPowerMode.LOW_LATENCY -> {
                scanSettingsBuilder
                    .setReportDelay(0)
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            }
            // Unlike the default mapping, BALANCED and LOW_POWER use a report delay of 1 ms here.
            // Any delay above 0 asks Android to queue results and deliver them in batches, while
            // LOW_LATENCY stays at 0.
            ScanPowerMode.BALANCED -> {
                scanSettingsBuilder
                    .setReportDelay(1)
                    .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
            }
            ScanPowerMode.LOW_POWER -> {
                scanSettingsBuilder.setReportDelay(1)
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun marshmallowCallbackModeTransformer(): (
        ScanSettings.Builder, ScanCallbackMode
    ) -> ScanSettings.Builder = { scanSettingsBuilder, scanCallbackMode ->
        when (scanCallbackMode) {
            ScanCallbackMode.FIRST_MATCH -> {
                scanSettingsBuilder
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_FIRST_MATCH)
            }
            // Leaves the builder's default callback type, which in Android reports all matches.
            ScanCallbackMode.ALL_MATCH -> {
                scanSettingsBuilder
            }
        }
    }


    /**
     * Returns the builder untouched and ignores the requested callback mode.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun lollipopCallbackModeTransformer(): (
        ScanSettings.Builder, ScanCallbackMode
    ) -> ScanSettings.Builder = { scanSettingsBuilder, _ ->
        scanSettingsBuilder
    }
}
