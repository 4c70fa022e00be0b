/*
 * Builds BLE ScanSettings according to an API level given to the constructor. Levels 21–22 and 23
 * use a short builder that sets report delay and scan mode, with Marshmallow also requesting all
 * matches. Every other value, including levels below 21, gets the Nougat settings, which add match
 * mode and match count. Results are batched only when batching is available; the Nougat path
 * ignores isInAnyRegion.
 */
package com.estimote.coresdk.scanning.bluetooth.settings

import android.annotation.TargetApi
import android.bluetooth.le.ScanSettings
import android.os.Build

import com.estimote.coresdk.scanning.internal.ScanType
import com.estimote.coresdk.scanning.scheduling.ScanPeriodData

@TargetApi(Build.VERSION_CODES.N_MR1)
class EstimoteScanSettingsFactory(private val buildVersion: Int) : ScanSettingsFactory {

    override fun createScanSettings(scanPeriodData: ScanPeriodData, scanType: ScanType, isInAnyRegion: Boolean,
                                    isBatchScanAvailable: Boolean): ScanSettings {
        // The branch depends on the constructor value, not on the running device's level.
        return when(buildVersion) {
            Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1 -> {
                settingsForLollipop(scanPeriodData, scanType, isInAnyRegion, isBatchScanAvailable)
            }
            Build.VERSION_CODES.M -> {
                settingsForMarshmallow(scanPeriodData, scanType, isInAnyRegion, isBatchScanAvailable)
            }
            else -> {
                settingsForNougat(scanPeriodData, scanType, isInAnyRegion, isBatchScanAvailable)
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private fun settingsForNougat(scanPeriodData: ScanPeriodData, scanType: ScanType, isInAnyRegion: Boolean,
                                  isBatchScanAvailable: Boolean): ScanSettings {
        return ScanSettings.Builder()
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .setMatchMode(if (scanType == ScanType.FOREGROUND) ScanSettings.MATCH_MODE_AGGRESSIVE else ScanSettings.MATCH_MODE_STICKY)
                .setNumOfMatches(ScanSettings.MATCH_NUM_MAX_ADVERTISEMENT)
                .setScanMode(if (scanType == ScanType.FOREGROUND) ScanSettings.SCAN_MODE_LOW_LATENCY else ScanSettings.SCAN_MODE_BALANCED)
                .setReportDelay(if (isBatchScanAvailable) scanPeriodData.scanPeriodMillis + scanPeriodData.waitTimeMillis else 0L)
                .build()
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun settingsForMarshmallow(scanPeriodData: ScanPeriodData, scanType: ScanType, isInAnyRegion: Boolean,
                                       isBatchScanAvailable: Boolean): ScanSettings {
        return ScanSettings.Builder()
                // If we're in any region, setReportDelay will be 0 so results are reported immediately.
                .setReportDelay(if (isBatchScanAvailable && !isInAnyRegion) scanPeriodData.scanPeriodMillis else 0L)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES )
                .setScanMode(if (scanType == ScanType.FOREGROUND) ScanSettings.SCAN_MODE_BALANCED else ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun settingsForLollipop(scanPeriodData: ScanPeriodData, scanType: ScanType, isInAnyRegion: Boolean,
                                    isBatchScanAvailable: Boolean): ScanSettings {
        return ScanSettings.Builder()
                .setReportDelay(if (isBatchScanAvailable && !isInAnyRegion) scanPeriodData.scanPeriodMillis else 0L)
                .setScanMode(if (scanType == ScanType.FOREGROUND) ScanSettings.SCAN_MODE_BALANCED else ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()
    }
}
