/*
 * Turns raw scan results into UWB packets with smoothed RSSI. Each result must pass the
 * recognizer's filter before it is parsed. The parsed packet's RSSI is then replaced by the output
 * of a smoother taken from the shared expiration cache, keyed by the packet's MAC address string.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import android.annotation.TargetApi

import com.estimote.scanning_plugin.packet_provider.EstimoteUwbPacket
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_plugin.settings.UwbScanSettings

import io.reactivex.Observable

internal class EstimoteUwbScanUseCase(private val estimoteScanner: EstimoteScanner,
                                      private val recognizer: EstimoteScanResultRecognizer,
                                      private val parser: EstimoteScanResultParser<EstimoteUwbPacket>,
                                      rssiSmootherCache: ExpirationCache<String, RssiSmoother>) {

    private val rssiSmootherCache = rssiSmootherCache

    @TargetApi(21)
    fun run(scanSettings: UwbScanSettings): Observable<EstimoteUwbPacket> {
        return estimoteScanner
                .scan(scanSettings)
                .filter { scanResult -> recognizer.recognize(scanResult) }
                .map { scanResult -> parser.parse(scanResult) }
                .map { uwbEstimotePacket -> smoothRssi(uwbEstimotePacket) }
    }

    private fun smoothRssi(uwbEstimotePacket: EstimoteUwbPacket): EstimoteUwbPacket {
        // Smoothers are keyed by MAC address here, so each physical device keeps its own smoothing
        // history. For example, a timestamp of 2_000_000_000 becomes 2.0 before it is passed to
        // the smoother. copy leaves every other packet field as it was.
        val smoother = rssiSmootherCache[uwbEstimotePacket.macAddress.address]
        // Timestamp is converted from nanoseconds to seconds
        return uwbEstimotePacket.copy(
                rssi = smoother.smooth(
                        uwbEstimotePacket.rssi,
                        uwbEstimotePacket.timestamp.toDouble() / 1e9
                ).toInt()
        )
    }
}
