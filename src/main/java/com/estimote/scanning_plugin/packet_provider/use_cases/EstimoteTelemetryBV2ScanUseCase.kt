/*
 * Turns raw scan results into telemetry frame B packets whose RSSI is smoothed. Results from the
 * scanner pass the recognizer's filter, are parsed into packets, and then each packet's RSSI is
 * run through a smoother taken from the shared expiration cache by the packet's shortId.
 */
package com.estimote.scanning_plugin.packet_provider.use_cases

import android.annotation.TargetApi

import com.estimote.scanning_plugin.packet_provider.EstimoteTelemetryFrameBPacket
import com.estimote.scanning_plugin.packet_provider.rssi_smoothers.RssiSmoother
import com.estimote.scanning_plugin.settings.EstimoteTelemetryScanSettings

import io.reactivex.Observable

internal class EstimoteTelemetryBV2ScanUseCase(private val estimoteScanner: EstimoteScanner,
                                               private val recognizer: EstimoteScanResultRecognizer,
                                               private val parser: EstimoteScanResultParser<EstimoteTelemetryFrameBPacket>,
                                               rssiSmootherCache: ExpirationCache<String, RssiSmoother>) {

    private val rssiSmootherCache = rssiSmootherCache

    @TargetApi(21)
    fun run(scanSettings: EstimoteTelemetryScanSettings): Observable<EstimoteTelemetryFrameBPacket> {
        // Filtering comes before parsing, so the parser only ever sees results the recognizer
        // accepted.
        return estimoteScanner
                .scan(scanSettings)
                .filter { scanResult -> recognizer.recognize(scanResult) }
                .map { scanResult -> parser.parse(scanResult) }
                .map { estimoteTelemetryBPacket -> smoothRssi(estimoteTelemetryBPacket) }
    }

    private fun smoothRssi(estimoteTelemetryBPacket: EstimoteTelemetryFrameBPacket): EstimoteTelemetryFrameBPacket {
        // Packets with the same shortId get the same smoother, so their readings share one
        // smoothing history. The smoothed Double is truncated by toInt, so -70.6 becomes -70. A
        // timestamp of 1_500_000_000 becomes 1.5.
        val smoother = rssiSmootherCache[estimoteTelemetryBPacket.shortId]
        // Timestamp is converted from nanoseconds to seconds
        return estimoteTelemetryBPacket.copy(
                rssi = smoother.smooth(
                        estimoteTelemetryBPacket.rssi,
                        estimoteTelemetryBPacket.timestamp.toDouble() / 1e9).toInt())
    }
}
